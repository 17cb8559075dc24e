/*
 * Accepts Runnables to run later, once the UI thread is idle.
 */
package com.youku.raptor.foundation.idleScheduler;

/**
 * Runs low-priority work once the UI thread has nothing else to do.
 */
public interface IIdleScheduler {
    void scheduleTask(Runnable task);
}
