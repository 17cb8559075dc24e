/*
 * Reports a named server's state as SERVER_ONLINE (1) or SERVER_OFFLINE (2).
 */
package com.yunos.tvhelper.asr;

public interface IVCServerStateListener {
    static final int SERVER_ONLINE = 1;
    static final int SERVER_OFFLINE = 2;

    public void onServerStateChanged(String serverName, int state);
}
