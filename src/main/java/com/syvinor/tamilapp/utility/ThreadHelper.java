/*
 * Static helpers that post runnables to the main thread and run background work on one shared
 * LimitedQueueThreadPool, built with 10 threads and an unbounded queue.
 */
package com.syvinor.tamilapp.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

public class ThreadHelper {
    /**
     * Shared pool for background tasks.
     */
    private static final LimitedQueueThreadPool threadPool = new LimitedQueueThreadPool();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadHelper() {

    }

    public static boolean invokeOnUiThread(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * When growing, the maximum is raised first; when shrinking, the core is lowered before the
     * maximum. setMaximumPoolSize rejects a maximum below the core size.
     */
    public static void setPoolSize(int size) {
        if (size > threadPool.getMaximumPoolSize()) {
            threadPool.setMaximumPoolSize(size);
        }
        threadPool.setCorePoolSize(size);
        threadPool.setMaximumPoolSize(size);
    }

    /**
     * The runnable runs after timeout milliseconds.
     */
    public static boolean invokeOnUiThread(Runnable runnable, long timeout) {
        return handler.postDelayed(runnable, timeout);
    }

    public static void invoke(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public static boolean remove(Runnable runnable) {
        // Succeeds only for tasks still waiting in the queue; a task passed to submit is wrapped,
        // so the original runnable is not found.
        return threadPool.remove(runnable);
    }

    public static <T> Future<T> submit(Runnable runnable, T result) {
        return threadPool.submit(runnable, result);
    }
}
