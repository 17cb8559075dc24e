/*
 * Declares the relay contract. It covers the outcome codes of a call to a peer number, the
 * listeners that hear of the local number, call progress and remote projection stop requests, and
 * the relay service itself.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvidclib.conn.IdcRelaySock;

public class RelayPublic {

    /**
     * SUCC is the only success value; every other value names why the connect failed.
     */
    public enum RelayConnectErrCode {
        SUCC,
        FAILED,
        FAILED_BUSY,
        FAILED_HANGUP,
        FAILED_INVALID_NUMBER,
        FAILED_NETWORK_ERR,
        FAILED_OFFLINE,
    }

    public interface IRelayEvtListener {
        /**
         * Receives the number under which this side can be reached, never null.
         */
        void onRelayNumberReady(@NonNull String number);

        void onStartRelayConnect(String peerNumber);

        void onRelayConnectResult(RelayConnectErrCode emErrCode);

        void onRelayDisconnectedIf();
    }

    public interface IRaProjEvtListener {
        void onStopRaProjReq();
    }

    /**
     * Backed by RelayMgr: a connection to a peer by its number through the relay server, and the
     * peer's screen shown in a view over it.
     */
    public interface IRelay {
        void registerEvtListener(IRelayEvtListener listener);

        void unregisterEvtListenerIf(IRelayEvtListener listener);

        IdcRelaySock createRelaySock(String addr);

        void startRaProjection(FrameLayout displayView, IRaProjEvtListener listener);

        void stopRaProjectionIf();
    }
}
