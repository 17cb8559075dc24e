/*
 * Answers whether the caller runs on the main thread, using a recorded thread when one is set and
 * the main looper's thread otherwise.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.os.Looper;

/**
 * Knows the app's main thread. mainthread_init() records the calling thread as the main one;
 * before that, and after mainthread_free(), the main looper's thread counts.
 */
public class ThreadUtil {
    private static Thread mMainThread;

    public static void mainthread_init() {
        // A second init without mainthread_free in between fails this check.
        AssertEx.logic("duplicated init", mMainThread == null);
        mMainThread = Thread.currentThread();
    }

    public static void mainthread_free() {
        mMainThread = null;
    }

    public static boolean isMainThread() {
        Thread main = (mMainThread != null) ? mMainThread : Looper.getMainLooper().getThread();
        return Thread.currentThread() == main;
    }
}
