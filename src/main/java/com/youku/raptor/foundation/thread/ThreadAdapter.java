/*
 * Builds plain threads, and fixed-size pools whose threads are named after the pool.
 */
package com.youku.raptor.foundation.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes raptor's named threads and pools.
 */
public class ThreadAdapter {

    public static Thread newThread(Runnable runnable, String name) {
        return new Thread(runnable, name);
    }

    /**
     * A threadCount below 1 becomes 1; each pool has its own counter, so its threads are named
     * IdleScheduler-1, IdleScheduler-2 and so on in creation order.
     */
    public static ExecutorService newExecutorService(final String name, int threadCount) {
        final AtomicInteger index = new AtomicInteger();
        return Executors.newFixedThreadPool(Math.max(1, threadCount), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + index.incrementAndGet());
            }
        });
    }
}
