/*
 * Keeps one process-wide connection to an input server at a given IP and tells registered
 * listeners when it becomes available or unavailable. createInst builds the instance, which starts
 * connecting at once. On success it registers a connection listener and reports available. A
 * failed connect or a later connection error reports unavailable and schedules a reconnect one
 * second later. Each reconnect builds a fresh IbConn and closes the old one, since an IbConn
 * accepts connect only from idle. Fields are read and written without synchronization.
 */
package com.yunos.lib.tvhelperengine.inputboost;

import android.content.Context;
import android.os.Handler;

import com.yunos.lib.tvhelperengine.inputboost.packet.BaseIbPacket;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.IOException;
import java.util.LinkedList;

public class Inputboost {
    public static interface IIbAvailListener {
        void onIbAvailable();
        void onIbUnavailableIf();
    }

    private static Inputboost mInst;
    public static void createInst(Context ctx, String srvIp) {
        AssertEx.logic(mInst == null);
        mInst = new Inputboost(ctx, srvIp);
    }
    /**
     * mInst is cleared before closing, so haveInst already reports false while the old instance
     * shuts down.
     */
    public static void freeInstIf() {
        if(mInst != null) {
            Inputboost bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }
    public static Inputboost getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }
    public static boolean haveInst() {
        return (mInst != null);
    }


    private Context mCtx;
    private IbConn mIbConn;
    private String mSrvIp;
    private LinkedList<IIbAvailListener> mAvailListeners = new LinkedList<>();
    /**
     * Handler() binds to the Looper of the thread that builds the instance, so createInst must run
     * on a thread with a Looper, and retries run on that thread.
     */
    private Handler mHandler = new Handler();

    private Inputboost(Context ctx, String srvIp) {
        AssertEx.logic(ctx != null);
        AssertEx.logic(StrUtil.isValidStr(srvIp));
        mCtx = ctx;
        mSrvIp = srvIp;
        LogEx.i(tag(), "hit");
        try {
            mIbConn = new IbConn();
        } catch (IOException e) {
            LogEx.e(tag(), "failed to create inputboost connection: " + e.toString());
            throw new RuntimeException(e);
        }
        connect();
    }
    private void closeObj() {
        LogEx.i(tag(), "hit");
        // Drops any pending retry so it cannot run after mIbConn is cleared.
        mHandler.removeCallbacks(mRetryConnectRunnable);
        if(mIbConn != null) {
            mIbConn.closeObj();
            mIbConn = null;
        }
        mSrvIp = null;
        mCtx = null;
    }
    /**
     * A listener added while connected is told at once rather than waiting for the next change.
     */
    public void addAvailabilityListener(IIbAvailListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated listener", ! mAvailListeners.contains(listener));
        mAvailListeners.addLast(listener);
        if(isAvailable()) {
            listener.onIbAvailable();
        }
    }
    /**
     * The listener is told it is unavailable even if it was not registered or the connection is
     * down.
     */
    public void removeAvailabilityListenerIf(IIbAvailListener listener) {
        mAvailListeners.remove(listener);
        listener.onIbUnavailableIf();
    }
    public boolean isAvailable() {
        return mIbConn.isConnected();
    }
    private IbConn.IIbOnConnect mOnConnect = new IbConn.IIbOnConnect() {
        @Override
        public void onConnect(boolean bOpSucc) {
            LogEx.i(tag(), "hit, succ: " + bOpSucc);
            if(bOpSucc) {
                mIbConn.registerConnListener(mConnListener);
            } else {
                // No connection listener was registered on failure, so the retry can close this
                // IbConn without tripping its empty-listener assertion.
                retryConnect();
            }
            notifyIbAvailability(bOpSucc);
        }
    };
    private void connect() {
        mIbConn.connect(mSrvIp, mOnConnect);
    }
    private void notifyIbAvailability(boolean bAvailable) {
        Object[] arr = mAvailListeners.toArray();
        int size = arr.length;
        if(bAvailable) {
            for(int i = 0; i < size; ++ i) {
                IIbAvailListener listener = (IIbAvailListener) arr[i];
                listener.onIbAvailable();
            }
        } else {
            // Unavailability goes out in reverse registration order, the mirror of the forward
            // order used for availability.
            for(int i = size - 1; i >= 0; -- i) {
                IIbAvailListener listener = (IIbAvailListener) arr[i];
                listener.onIbUnavailableIf();
            }
        }
    }
    private IbConn.IIbConnListener mConnListener = new IbConn.IIbConnListener() {
        @Override
        public void onRecvPacket(BaseIbPacket packet) {
        }

        @Override
        public void onError() {
            // Unregistering here is required: IbConn asserts its listener list is empty right
            // after onError and again when the retry closes it.
            mIbConn.unregisterConnectionListenerIf(this);
            notifyIbAvailability(false);
            retryConnect();
        }
    };
    private void retryConnect() {
        // Waits 1000 ms before the next attempt, so an unreachable server is tried about once per
        // second.
        mHandler.postDelayed(mRetryConnectRunnable, 1000);
    }
    private Runnable mRetryConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // IbConn connects only once, so each retry uses a new one.
            IbConn conn;
            try {
                conn = new IbConn();
            } catch (IOException e) {
                LogEx.e(tag(), "failed to create inputboost connection: " + e.toString());
                // If a new socket cannot be created, the old IbConn is kept and another attempt is
                // scheduled.
                retryConnect();
                return;
            }
            mIbConn.closeObj();
            mIbConn = conn;
            connect();
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }
}
