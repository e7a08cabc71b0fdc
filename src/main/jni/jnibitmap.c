/*
 * libjnibitmap: the native side of com.syvinor.tamilapp.coloringbook.model.CppMethodCall.
 *
 * floodFill(bitmap, x, y, newColor, targetColor, tolerance) paints, with newColor, every pixel
 * that is 4-connected to (x, y) and is not within `tolerance` of targetColor. Pixels within the
 * tolerance (the outline of the drawing, passed as opaque black) stop the fill. A seed that is
 * itself such a pixel, or lies outside the bitmap, changes nothing.
 *
 * The pixels are read and written through the Java Bitmap methods getPixels/setPixels, not
 * through AndroidBitmap_lockPixels, so the library needs no libjnigraphics and works on any JVM
 * that carries android.graphics.Bitmap (a device or a Robolectric host).
 *
 * constructor() resets the native state: it frees the work buffers kept between fills.
 * Fills may be started from several pool threads; one lock keeps them from sharing the buffers.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/* Marks of the visited buffer. */
#define UNSEEN 0
#define QUEUED 1
#define PAINTED 2

/* Work buffers kept between fills of the same picture; constructor() releases them. */
static unsigned char *g_visited = NULL;
static int *g_stack = NULL;
static size_t g_capacity = 0;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void release_buffers(void) {
    free(g_visited);
    free(g_stack);
    g_visited = NULL;
    g_stack = NULL;
    g_capacity = 0;
}

static int ensure_buffers(size_t count) {
    if (count <= g_capacity && g_visited != NULL && g_stack != NULL) {
        return 1;
    }
    release_buffers();
    g_visited = (unsigned char *) malloc(count);
    g_stack = (int *) malloc(count * sizeof(int));
    if (g_visited == NULL || g_stack == NULL) {
        release_buffers();
        return 0;
    }
    g_capacity = count;
    return 1;
}

static int channel_diff(jint a, jint b, int shift) {
    int d = ((a >> shift) & 0xFF) - ((b >> shift) & 0xFF);
    return d < 0 ? -d : d;
}

/* True when the colour is within the tolerance of the stop colour in every ARGB channel. */
static int is_stop_colour(jint colour, jint stop, int tolerance) {
    return channel_diff(colour, stop, 24) <= tolerance
        && channel_diff(colour, stop, 16) <= tolerance
        && channel_diff(colour, stop, 8) <= tolerance
        && channel_diff(colour, stop, 0) <= tolerance;
}

static void throw_new(JNIEnv *env, const char *className, const char *message) {
    jclass cls = (*env)->FindClass(env, className);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

/* Scanline flood fill over the pixel array; returns the number of pixels painted. */
static long fill_pixels(jint *pixels, int width, int height, int x, int y,
                        jint newColor, jint stopColor, int tolerance) {
    size_t count = (size_t) width * (size_t) height;
    size_t top = 0;
    long painted = 0;

    memset(g_visited, 0, count);
    g_stack[top++] = y * width + x;
    g_visited[y * width + x] = QUEUED;

    while (top > 0) {
        int index = g_stack[--top];
        if (g_visited[index] == PAINTED) {
            continue; /* already painted as part of a run found from another seed */
        }
        int row = index / width;
        int left = index % width;
        int right = left;

        /* Widen the run to the left and right while the pixels are neither stop colour nor painted. */
        while (left > 0) {
            int i = row * width + left - 1;
            if (g_visited[i] == PAINTED || is_stop_colour(pixels[i], stopColor, tolerance)) break;
            left--;
        }
        while (right < width - 1) {
            int i = row * width + right + 1;
            if (g_visited[i] == PAINTED || is_stop_colour(pixels[i], stopColor, tolerance)) break;
            right++;
        }

        for (int col = left; col <= right; col++) {
            pixels[row * width + col] = newColor;
            g_visited[row * width + col] = PAINTED;
            painted++;
        }
        /* Queue the pixels above and below the run once each; the marks keep every seed unique. */
        for (int col = left; col <= right; col++) {
            if (row > 0) {
                int up = (row - 1) * width + col;
                if (g_visited[up] == UNSEEN && !is_stop_colour(pixels[up], stopColor, tolerance)) {
                    g_visited[up] = QUEUED;
                    g_stack[top++] = up;
                }
            }
            if (row < height - 1) {
                int down = (row + 1) * width + col;
                if (g_visited[down] == UNSEEN && !is_stop_colour(pixels[down], stopColor, tolerance)) {
                    g_visited[down] = QUEUED;
                    g_stack[top++] = down;
                }
            }
        }
    }
    return painted;
}

JNIEXPORT void JNICALL
Java_com_syvinor_tamilapp_coloringbook_model_CppMethodCall_constructor(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    pthread_mutex_lock(&g_lock);
    release_buffers();
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL
Java_com_syvinor_tamilapp_coloringbook_model_CppMethodCall_floodFill(JNIEnv *env, jclass clazz,
        jobject bitmap, jint x, jint y, jint newColor, jint targetColor, jint tolerance) {
    (void) clazz;
    if (bitmap == NULL) {
        throw_new(env, "java/lang/NullPointerException", "bitmap is null");
        return;
    }
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL || setPixels == NULL) {
        return; /* NoSuchMethodError is pending */
    }

    jint width = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint height = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env)) return;
    if (width <= 0 || height <= 0 || x < 0 || y < 0 || x >= width || y >= height) {
        return;
    }

    size_t count = (size_t) width * (size_t) height;
    jintArray array = (*env)->NewIntArray(env, (jsize) count);
    if (array == NULL) return; /* OutOfMemoryError is pending */
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->DeleteLocalRef(env, array);
        return;
    }

    jint *pixels = (*env)->GetIntArrayElements(env, array, NULL);
    if (pixels == NULL) {
        (*env)->DeleteLocalRef(env, array);
        return;
    }

    long painted = 0;
    if (!is_stop_colour(pixels[y * width + x], targetColor, tolerance)) {
        pthread_mutex_lock(&g_lock);
        if (!ensure_buffers(count)) {
            pthread_mutex_unlock(&g_lock);
            (*env)->ReleaseIntArrayElements(env, array, pixels, JNI_ABORT);
            (*env)->DeleteLocalRef(env, array);
            throw_new(env, "java/lang/OutOfMemoryError", "flood fill buffers");
            return;
        }
        painted = fill_pixels(pixels, width, height, x, y, newColor, targetColor, tolerance);
        pthread_mutex_unlock(&g_lock);
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, painted > 0 ? 0 : JNI_ABORT);

    if (painted > 0) {
        (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, width, 0, 0, width, height);
    }
    (*env)->DeleteLocalRef(env, array);
}
