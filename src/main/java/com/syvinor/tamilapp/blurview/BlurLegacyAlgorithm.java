/*
 * Blurs a bitmap on the CPU with a separable box blur: blur() copies the pixels into an int array,
 * runs a horizontal then a vertical pass for each radius that boxRadii derives from sigma, and
 * writes the result back. The two int arrays are kept between calls and only reallocated when the
 * pixel count changes, so calls on one instance must not overlap; destroy() drops them. render()
 * then draws the result at the canvas origin.
 */
package com.syvinor.tamilapp.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

/**
 * Blur for devices before Android 12, done on the CPU: three box blurs in a row approximate a
 * Gaussian blur (sigma 0.4 * radius + 0.6, radius limited to 1..25). The bitmap is blurred in
 * place.
 */
public class BlurLegacyAlgorithm implements BlurAlgorithm {

    /**
     * Bitmap filtering smooths the bitmap if the canvas scales it when it is drawn.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int[] pixels;
    private int[] buffer;

    /**
     * The context is not used; the CPU path needs nothing from it.
     */
    public BlurLegacyAlgorithm(Context context) {
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        // The arrays are reused while width*height stays the same, so a 100x50 and a 50x100 bitmap
        // share them.
        if (pixels == null || pixels.length != size) {
            pixels = new int[size];
            buffer = new int[size];
        }
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A blurRadius of 40 becomes 25 (sigma 10.6), and 0.5 becomes 1 (sigma 1.0).
        float radius = Math.max(1f, Math.min(25f, blurRadius));
        float sigma = 0.4f * radius + 0.6f;
        // Each box runs horizontally from pixels into buffer, then vertically from buffer back
        // into pixels, so the finished image is in pixels for setPixels below.
        for (int boxRadius : boxRadii(sigma)) {
            boxBlurHorizontal(pixels, buffer, width, height, boxRadius);
            boxBlurVertical(buffer, pixels, width, height, boxRadius);
        }
        // An immutable bitmap cannot take setPixels, so a mutable copy receives the result and
        // that copy is returned instead.
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
        Bitmap blurred = bitmap.copy(bitmap.getConfig(), true);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Radii of the three boxes whose repeated use matches a Gaussian of the given sigma. For
     * sigma 10.6 (radius 25) they are 8, 9 and 9.
     */
    private static int[] boxRadii(float sigma) {
        // Worked for radius 1, sigma 1.0: idealWidth is sqrt(5) ≈ 2.24, lower 2 becomes the odd 1,
        // upper is 3, idealCount is (12 - 3 - 12 - 9) / -8 = 1.5, which rounds to 2, giving two
        // boxes of radius 0 (no change) and one of radius 1.
        int n = 3;
        double idealWidth = Math.sqrt((12 * sigma * sigma / n) + 1);
        int lower = (int) Math.floor(idealWidth);
        // Box widths must be odd so that each box is centred on a pixel.
        if (lower % 2 == 0) lower--;
        int upper = lower + 2;
        double idealCount = (12 * sigma * sigma - n * lower * lower - 4 * n * lower - 3 * n) / (-4 * lower - 4);
        long lowerCount = Math.round(idealCount);
        int[] radii = new int[n];
        for (int i = 0; i < n; i++) {
            // The first lowerCount boxes use the smaller width and the rest the larger; a width w
            // gives radius (w - 1) / 2.
            radii[i] = ((i < lowerCount ? lower : upper) - 1) / 2;
        }
        return radii;
    }

    private static void boxBlurHorizontal(int[] src, int[] dst, int width, int height, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Channel sums are kept in long; alpha is read with >>> so it is 0..255 rather than
            // sign-extended.
            long a = 0, red = 0, green = 0, blue = 0;
            // The window starts centred on x = 0, with the edge pixel repeated past the border.
            for (int i = -r; i <= r; i++) {
                int p = src[row + clamp(i, width)];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                // The output is the truncated mean of the window. The window then slides one pixel
                // right: the pixel at x - r leaves and the one at x + r + 1 enters, each clamped
                // to the row.
                dst[row + x] = (int) ((a / window) << 24 | (red / window) << 16 | (green / window) << 8 | (blue / window));
                int out = src[row + clamp(x - r, width)];
                int in = src[row + clamp(x + r + 1, width)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                blue += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    /**
     * The same sliding-window mean as boxBlurHorizontal, but down each column, stepping by width
     * through the flat array.
     */
    private static void boxBlurVertical(int[] src, int[] dst, int width, int height, int r) {
        int window = 2 * r + 1;
        for (int x = 0; x < width; x++) {
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[clamp(i, height) * width + x];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int y = 0; y < height; y++) {
                dst[y * width + x] = (int) ((a / window) << 24 | (red / window) << 16 | (green / window) << 8 | (blue / window));
                int out = src[clamp(y - r, height) * width + x];
                int in = src[clamp(y + r + 1, height) * width + x];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                blue += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        // Keeps an index within 0..length-1, so a read past either border returns the edge pixel.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public void destroy() {
        // Releases the reusable arrays; the next blur() allocates them again.
        pixels = null;
        buffer = null;
    }

    @Override
    public boolean canModifyBitmap() {
        return true;
    }

    @Override
    public void render(@NonNull Canvas canvas, @NonNull Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }

    @NonNull
    @Override
    public Bitmap.Config getSupportedBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public float scaleFactor() {
        return 6f;
    }
}
