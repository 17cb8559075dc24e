/*
 * Serialises background work: every task handed to the shared instance runs on the same single
 * worker thread, in the order addTask was called, so no two tasks overlap.
 */
package com.yunos.tv.common.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued tasks one after another on one background thread.
 */
public class SyncMsgRunnableManager {
    private static final SyncMsgRunnableManager sInstance = new SyncMsgRunnableManager();
    /**
     * One thread for the instance's lifetime; tasks queue behind whichever one is running.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    /** A queued task. */
    public abstract static class SyncMsgTask implements Runnable {
        public abstract void execute();

        @Override
        public final void run() {
            execute();
        }
    }

    public static SyncMsgRunnableManager getInstance() {
        return sInstance;
    }

    public void addTask(SyncMsgTask task) {
        // A null task is dropped rather than queued.
        if (task != null) {
            mWorker.execute(task);
        }
    }
}
