/*
 * Process-wide scheduled pool of four daemon threads named tv-pool-1, tv-pool-2 and so on. Static
 * wrappers cover immediate, delayed and fixed-rate work.
 */
package com.yunos.tv.common.common;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background pool of the tv libraries, for one-off, delayed and repeated work.
 */
public class ThreadPool {
    /**
     * A ScheduledThreadPoolExecutor keeps exactly four core threads, so a fifth long task waits in
     * the queue rather than getting a new thread.
     */
    private static final ScheduledExecutorService sPool = new ScheduledThreadPoolExecutor(4, new ThreadFactory() {
        private final AtomicInteger mIndex = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tv-pool-" + mIndex.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so queued work may be dropped when the
            // process ends.
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable task) {
        sPool.execute(task);
    }

    public static Future<?> submit(Runnable task) {
        return sPool.submit(task);
    }

    public static <T> ScheduledFuture<T> schedule(Callable<T> task, long delay, TimeUnit unit) {
        return sPool.schedule(task, delay, unit);
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return sPool.scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
