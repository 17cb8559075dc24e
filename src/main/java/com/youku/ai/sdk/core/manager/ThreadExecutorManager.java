/*
 * Wraps one static fixed pool of a single thread, so every task handed to it runs one at a time in
 * submission order. release shuts that pool down for good, since it is never recreated.
 */
package com.youku.ai.sdk.core.manager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池管理
 */
public class ThreadExecutorManager {

    /** 线程池大小 **/
    private static final int THREADPOOL_SIZE = 1;
    private static volatile ThreadExecutorManager singleton = null;
    /**
     * Created when the class loads and never replaced; after shutdown, both execute and submit
     * throw RejectedExecutionException instead of returning.
     */
    private static ExecutorService excutor = Executors.newFixedThreadPool(THREADPOOL_SIZE);

    public static ThreadExecutorManager getSingleton() {
        if (singleton == null) {
            synchronized (ThreadExecutorManager.class) {
                if (singleton == null) {
                    singleton = new ThreadExecutorManager();
                }
            }
        }
        return singleton;
    }

    public void release() {
        if (excutor != null) {
            excutor.shutdown();
        }
    }

    public void execute(final Runnable runnable) {
        excutor.execute(runnable);
    }

    public <T> Future<T> submit(final Callable<T> callable) {
        if (excutor != null) return excutor.submit(callable);
        else return null;
    }

}
