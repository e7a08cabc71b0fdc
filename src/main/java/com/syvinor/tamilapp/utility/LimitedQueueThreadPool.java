package com.syvinor.tamilapp.utility;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed-size thread pool.  Submitted tasks wait in the queue until some thread is ready to
 * process them.  When the queue is limited and more than 20 tasks are waiting, the oldest task
 * on the queue is dequeued and discarded.
 */
public class LimitedQueueThreadPool extends ThreadPoolExecutor {
    private static final int CORE_POOL_SIZE = 10;
    private static final int MAXIMUM_POOL_SIZE = 10;
    private static final int KEEP_ALIVE_TIME = 1000;
    private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;


    /**
     * Core and maximum are both 10, so the pool stays at 10 threads and the keep-alive never
     * retires any. The queue has no capacity bound, so tasks are never dropped.
     */
    public LimitedQueueThreadPool() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
                new LinkedBlockingQueue<Runnable>());
    }

    public LimitedQueueThreadPool(int poolSize) {
        this(poolSize, false);
    }

    public LimitedQueueThreadPool(int poolSize, boolean isShutterQueue) {
        super(poolSize, poolSize, KEEP_ALIVE_TIME, TIME_UNIT,
                new LinkedBlockingQueue<Runnable>() {
                    // When the queue is limited and exceeds 20 items, the oldest item is dequeued.
                    @Override
                    public boolean offer(@NonNull Runnable runnable) {
                        // The new task is queued first. Then, if more than 20 are waiting, the
                        // head (the oldest) is removed and never runs, with no notice to whoever
                        // queued it.
                        if (isShutterQueue) {
                            boolean wasSuccessful = super.offer(runnable);
                            if (size() > 20) {
                                poll();
                            }
                            // Reports the add of the new task, even when another task was just
                            // dropped to make room.
                            return wasSuccessful;
                        } else {
                            // An unbounded LinkedBlockingQueue accepts every offer.
                            return super.offer(runnable);
                        }
                    }
                });
    }
}
