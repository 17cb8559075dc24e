/*
 * Thin static entry point that hands each task to the shared ThreadPool, so tasks run on its
 * daemon workers.
 */
package com.yunos.tv.common;

import com.yunos.tv.common.common.ThreadPool;

/**
 * Runs work off the calling thread.
 */
public class AsyncExecutor {

    public static void execute(Runnable task) {
        ThreadPool.execute(task);
    }
}
