/*
 * Base for sockets that need to report back to a looper thread. The constructor records the
 * creating thread and binds a Handler to it. postToUser is the way subclasses move work off the
 * NIO thread. NioMgr drives each socket through onNioTick and onNioReady.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock;

import android.os.Handler;
import android.os.Looper;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * What every asynchronous socket shares: the user thread that created it, and the handler that
 * brings completions from the NIO thread back to that thread.
 */
abstract class AsynSockBase {
    /**
     * Kept so that NioThreadUtil can check that user operations come from the creating thread.
     */
    private final long mUserThreadId;
    private final Handler mUserHandler;

    AsynSockBase() {
        // new Handler() binds to the current thread's looper, so the socket must be built on a
        // thread that has a looper.
        AssertEx.logic("asynchronous socket needs a looper thread", null != Looper.myLooper());
        mUserThreadId = Thread.currentThread().getId();
        mUserHandler = new Handler();
    }

    long getUserThreadId() {
        return mUserThreadId;
    }

    void postToUser(Runnable r) {
        mUserHandler.post(r);
    }

    /** Called on the NIO thread when the channel is selected or its deadline passes. */
    abstract void onNioReady(int readyOps);

    /** Called on the NIO thread on each selector round; returns the next deadline or 0. */
    abstract long onNioTick(long now);
}
