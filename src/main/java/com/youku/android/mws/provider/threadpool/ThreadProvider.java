/*
 * Declares the two thread services the app injects: running a Runnable in the background and
 * creating looper threads.
 */
package com.youku.android.mws.provider.threadpool;

import android.os.HandlerThread;

/**
 * The app's thread service: runs background work and makes looper threads.
 */
public interface ThreadProvider {
    void execute(Runnable runnable);

    /** A started HandlerThread; daemon threads do not keep the process alive. */
    HandlerThread newHandlerThread(boolean daemon);
}
