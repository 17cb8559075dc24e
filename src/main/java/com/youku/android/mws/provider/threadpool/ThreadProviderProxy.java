/*
 * Keeps one ThreadProvider in a static volatile field. getProxy builds the default on first need
 * with double-checked locking, so concurrent first calls share one pool.
 */
package com.youku.android.mws.provider.threadpool;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Access to the injected ThreadProvider; until one is set, a built-in provider on a cached pool
 * serves.
 */
public class ThreadProviderProxy {
    private static volatile ThreadProvider sProxy;

    private static class DefaultThreadProvider implements ThreadProvider {
        /**
         * A cached pool starts threads on demand and reuses idle ones, with no upper bound.
         */
        private final ExecutorService mPool = Executors.newCachedThreadPool();
        private final AtomicInteger mIndex = new AtomicInteger();

        @Override
        public void execute(Runnable runnable) {
            mPool.execute(runnable);
        }

        @Override
        public HandlerThread newHandlerThread(boolean daemon) {
            HandlerThread t = new HandlerThread("provider-handler-" + mIndex.incrementAndGet());
            // The daemon flag must be set before start, because Thread rejects the change once the
            // thread is running.
            t.setDaemon(daemon);
            t.start();
            return t;
        }
    }

    public static void setProxy(ThreadProvider provider) {
        // Replacing the provider does not affect callers that already hold the previous one.
        sProxy = provider;
    }

    public static ThreadProvider getProxy() {
        if (sProxy == null) {
            synchronized (ThreadProviderProxy.class) {
                if (sProxy == null) {
                    sProxy = new DefaultThreadProvider();
                }
            }
        }
        return sProxy;
    }
}
