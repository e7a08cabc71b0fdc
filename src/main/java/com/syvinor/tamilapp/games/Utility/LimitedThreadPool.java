package com.syvinor.tamilapp.games.Utility;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed-size pool: core and maximum size are always equal, so the keep-alive time never removes
 * a thread.
 */
public class LimitedThreadPool extends ThreadPoolExecutor {
    /**
     * Default pool size.
     */
    private static final int CORE_POOL_SIZE = 10;
    /**
     * Maximum number of threads allowed in this thread pool.
     */
    private static final int MAXIMUM_POOL_SIZE = 10;
    /**
     * The amount of time a thread can stay idle. Currently 1000ms.
     */
    private static final int KEEP_ALIVE_TIME = 1000;
    /**
     * Unit of {@link #KEEP_ALIVE_TIME}.
     */
    private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

    /**
     * Constructs LimitedThreadPool with the default pool size and uses LinkedBlockingQueue.
     */
    public LimitedThreadPool() {
        // Ten threads and an unbounded queue; queued tasks are never dropped or rejected.
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Constructs LimitedThreadPool with the given pool size and an unbounded LinkedBlockingQueue.
     *
     * @param maxThreads Sets core and maximum size of the thread pool.
     */
    public LimitedThreadPool(int maxThreads) {
        this(maxThreads, false);
    }

    /**
     * Constructs LimitedThreadPool with the given pool size and uses LinkedBlockingQueue.
     *
     * @param maxThreads Sets core and maximum size of the thread pool.
     * @param limitQueue When true, the oldest queued task is dropped once the queue holds more than 20 tasks
     */
    public LimitedThreadPool(int maxThreads, final boolean limitQueue) {
        // With limitQueue, the new task is always queued first and then the oldest is dropped. For
        // example, a 21st waiting task evicts the head. No rejection handler runs, and a dropped
        // task's Future never completes.
        super(maxThreads, maxThreads, KEEP_ALIVE_TIME, TIME_UNIT, new LinkedBlockingQueue<Runnable>() {
            @Override
            public boolean offer(@NonNull Runnable runnable) {
                if (limitQueue) {
                    boolean offered = super.offer(runnable);
                    // One task is added per offer, so a single poll keeps the queue at 20 at most.
                    if (this.size() > 20) {
                        this.poll();
                    }
                    return offered;
                } else {
                    return super.offer(runnable);
                }
            }
        });
    }
}
