/*
 * Lets the application start and stop the NIO manager singleton explicitly.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Starts and stops the NIO thread shared by all asynchronous sockets. Sockets also start it on
 * first use, so initModule only makes the start explicit.
 */
public class AsynSockModule {
    public static void initModule() {
        LogEx.i("", "hit");
        NioMgr.getInst();
    }

    public static void freeModule() {
        LogEx.i("", "hit");
        // Does nothing if the thread was never started. A later socket operation calls getInst and
        // starts a new thread.
        NioMgr.freeInstIf();
    }
}
