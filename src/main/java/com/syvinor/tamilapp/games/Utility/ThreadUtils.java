package com.syvinor.tamilapp.games.Utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadUtils {
    /**
     * Ten threads with an unbounded queue, so invoke never rejects a job and extra jobs wait in
     * order.
     */
    private static final LimitedThreadPool threadPool = new LimitedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void invoke(Runnable job) {
        threadPool.execute(job);
    }

    public static <T> Future<T> submit(Runnable task, T result) {
        // The Future yields result once the task finishes.
        return threadPool.submit(task, result);
    }

    public static boolean remove(Runnable task) {
        // This only finds a job passed to invoke that has not started; submit wraps its task, so
        // the original Runnable is not found.
        return threadPool.remove(task);
    }

    /**
     * Sets the number of core threads in this thread pool.
     *
     * If the default size of the pool (currently {@link LimitedThreadPool#CORE_POOL_SIZE}) is
     * not enough parallel threads for your purpose, you can change it by calling this method.
     *
     * @param n new size for the core and maximum size of the pool
     */
    public static void setPoolSize(int n) {
        ThreadPoolExecutor pool = threadPool;
        // Core and maximum are kept equal; with an unbounded queue, threads beyond the core count
        // would never start anyway.
        pool.setMaximumPoolSize(Math.max(n, pool.getMaximumPoolSize()));
        pool.setCorePoolSize(n);
        pool.setMaximumPoolSize(n);
    }

    public static boolean invokeOnUiThread(Runnable job) {
        // Returns false if the main looper is quitting and the job will not run.
        return handler.post(job);
    }

    public static boolean invokeOnUiThread(Runnable job, long delayMills) {
        return handler.postDelayed(job, delayMills);
    }
}
