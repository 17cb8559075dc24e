/*
 * Thread-identity checks for the async socket code: one compares the current thread's id with the
 * user thread id a socket records, one with the NIO manager's thread id. userThreadOpAssert trips
 * an assertion on mismatch.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

class NioThreadUtil {
    public static void userThreadOpAssert(AsynSockBase sock, String hint) {
        if (!isUserThread(sock)) {
            String msg = hint + " can only be called in the same thread as the socket created";
            // The condition is false, so this assertion always fails once reached.
            AssertEx.logic(msg, false);
        }
    }
    
    public static boolean isUserThread(AsynSockBase sock) {
        return (Thread.currentThread().getId() == sock.getUserThreadId());
    }
    
    public static boolean isNioThread() {
        return (Thread.currentThread().getId() == NioMgr.getInst().getNioThreadId());
    }
    
}
