/*
 * Runs the client side of one connection to a TV server: it opens the socket, logs in, keeps the
 * link alive with heartbeats and reports results through IIdcCommListener. connect opens an
 * IdcConnection on port 13510. mOnConnect then starts receiving and sends a login request.
 * mLoginListener takes the login response, records the server version and connection key, starts
 * the heartbeat and builds a DevInfo. mHeartBearListener answers each matching echo by scheduling
 * the next heartbeat. The supreme listener turns later connection errors into connectionErr.
 * Handlers bind to the Looper of the thread that creates them, and an instance connects only once.
 */
package com.yunos.tvhelper.interdevicecommunicator;

import android.os.Handler;
import android.os.Message;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_HeartBeat;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tvhelper.devmgr.DevInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

class IdcCommunicator {
    private static IdcCommunicator mInst;

    // 20 second
    private static final int CFG_HEARTBEAT_INTERVAL = 20;

    private IdcConnection mIdcConn;
    private IdcCommon.IIdcCommListener mCommListener;
    /**
     * One packet object is reused for every heartbeat; its mSeq is incremented before each send
     * and compared with the echoed value.
     */
    private IdcPacket_HeartBeat mHeartBeatPacket = new IdcPacket_HeartBeat();
    /**
     * Bound to the constructing thread's Looper; it is nulled on close or on a heartbeat error,
     * which ends the heartbeat loop.
     */
    private Handler mHeartBeatHandler = new Handler();
    /**
     * Stays zero until a login response with a positive version arrives; isReady and
     * getServerVersion depend on that.
     */
    private int mServerVersion;
    private IdcConnExceptionHandler mIdcConnExHandler;

    private static final int IDC_CONN_EXCEPTION_HANDLER_WHAT = 140510;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst()
    {
        AssertEx.logic(null == mInst);
        mInst = new IdcCommunicator();
    }

    public static void freeInstIf()
    {
        if (null != mInst) {
            IdcCommunicator bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static IdcCommunicator getInst()
    {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst()
    {
        return null != mInst;
    }

    private IdcCommunicator()
    {
        LogEx.i(tag(), "hit");
    }

    private void closeObj()
    {
        LogEx.i(tag(), "hit");

        if (null != mIdcConnExHandler)
        {
            // Pending messages and callbacks are removed first, then listeners are detached and
            // the connection is closed, so no queued connect failure or heartbeat runs afterwards.
            mIdcConnExHandler.removeMessages(IDC_CONN_EXCEPTION_HANDLER_WHAT);
            mIdcConnExHandler = null;
        }

        if (null != mHeartBeatHandler)
        {
            mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
            mHeartBeatHandler = null;
        }

        if (null != mIdcConn)
        {
            mIdcConn.unregisterConnectionListenerIf(mHeartBearListener);
            mIdcConn.unregisterConnectionListenerIf(mLoginListener);
            mIdcConn.clearSupremeConnectionListenerIf();
            mIdcConn.closeObj();
            mIdcConn = null;
        }
    }

    public void connect(String srvIP, IdcCommon.IIdcCommListener listener)
    {
        AssertEx.logic(StrUtil.isValidStr(srvIP));
        AssertEx.logic(null != listener);
        // Both must still be null: this object never resets them, so a second connect on the same
        // instance asserts.
        AssertEx.logic(null == mCommListener);
        AssertEx.logic(null == mIdcConn);

        mCommListener = listener;

        SocketAddress srvAddr = new InetSocketAddress(srvIP, 13510);

        LogEx.i(tag(), "connect server: " + srvAddr);

        try
        {
            mIdcConn = new IdcConnection();
            mIdcConn.connect(srvAddr, mOnConnect);
        }
        catch (IOException ex)
        {
            LogEx.e(tag(), "idc connect exception: " + ex);

            AssertEx.logic(null == mIdcConnExHandler);
            // The failure is posted as a message rather than reported inline, so the listener's
            // onError(connectFailed) runs after connect has returned.
            mIdcConnExHandler = new IdcConnExceptionHandler(this);
            mIdcConnExHandler.sendEmptyMessage(IDC_CONN_EXCEPTION_HANDLER_WHAT);
        }
    }

    public IdcConnection getIdcConn() {
        AssertEx.logic(null != mIdcConn);
        return mIdcConn;
    }

    public int getServerVersion() {
        // Callers should check isReady first; before login finishes these asserts fire.
        AssertEx.logic(IdcConnection.IdcConnectionStat.connected == mIdcConn.getConnectionStatus());
        AssertEx.logic(mServerVersion > 0);
        return mServerVersion;
    }

    /**
     * True only once login has completed on a live connection.
     */
    boolean isReady() {
        return null != mIdcConn
                && IdcConnection.IdcConnectionStat.connected == mIdcConn.getConnectionStatus()
                && mServerVersion > 0;
    }

    private void loginToServer() {
        LogEx.i(tag(), "hit");
        IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        req.mName = "ali-tvhelper";
        req.mClientType = "android";
        mIdcConn.sendPacket(req);
    }

    private void startHeartBeat() {
        LogEx.i(tag(), "hit");
        // The heartbeat listener is registered before the first send, so the echo cannot arrive
        // unobserved.
        mIdcConn.registerConnectionListener(mHeartBearListener);
        sendHeartBeat();
    }

    private void sendHeartBeat() {
        // Each send raises the sequence by one, e.g. 5 becomes 6, and the next echo must carry 6.
        ++mHeartBeatPacket.mSeq;
        LogEx.i(tag(), "hit, current seq: " + mHeartBeatPacket.mSeq);
        mIdcConn.sendPacket(mHeartBeatPacket);
    }

    private IdcConnection.IIdcOnConnect mOnConnect = new IdcConnection.IIdcOnConnect() {
        @Override
        public void onConnect(IdcConnection conn, boolean bOpSucc) {
            LogEx.i(tag(), "IDC connect result: " + bOpSucc);

            if (bOpSucc) {
                // Listeners are installed and receiving is started before the login request goes
                // out, so the response is not missed.
                mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
                mIdcConn.startRecvPacket();
                mIdcConn.registerConnectionListener(mLoginListener);
                loginToServer();
            } else {
                // Reached when IdcConnection reports failure and also, with a null connection,
                // from IdcConnExceptionHandler after an IOException in connect.
                mCommListener.onError(IdcCommon.IdcErr.connectFailed);
            }
        }
    };

    private IdcConnection.IIdcConnectionListener mSupremeConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.i(tag(), "hit");
            mCommListener.onError(IdcCommon.IdcErr.connectionErr);
        }
    };

    private IdcConnection.IIdcConnectionListener mLoginListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
            int id = packet.getPacketID();
            // login response
            if (10100 == id) {
                IdcPacket_LoginResp in = (IdcPacket_LoginResp) packet;
                // Both the connection key and the version must be positive; otherwise the
                // connection-error path runs, and this listener stays registered until its own
                // onError removes it.
                boolean bSucc = in.mConnKey > 0 && in.mVer > 0;

                if (bSucc) {
                    mServerVersion = in.mVer;
                    mIdcConn.assignConnectionKey(in.mConnKey);
                    startHeartBeat();
                } else {
                    mIdcConn.triggerConnError();
                    return;
                }

                // Removed after the first accepted response, so later packets with the login ID
                // are ignored.
                mIdcConn.unregisterConnectionListenerIf(this);

                int projection_feature = -1;
                int projection_port = -1;
                LogEx.i(tag(), in.param_toString());
                // The mediaprojection value is UTF-8 JSON. If a key is missing, JSONObject.get
                // throws, values read before it are kept and the rest stay -1.
                if (in.mDdhParams.containsKey("mediaprojection")) {
                    byte[] projection = in.mDdhParams.get("mediaprojection");
                    try {
                        String res = new String(projection, "UTF-8");
                        LogEx.i(tag(), "mediaprojection:" + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            Object obj = jsonObject.get("features");
                            projection_feature = objectToInt(obj);
                            obj = jsonObject.get("projectionport");
                            projection_port = objectToInt(obj);
                        } catch (JSONException e) {
                            LogEx.w(tag(), "JSONException: " + e.toString());
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                DevInfo info = null;
                String tvIP = null;
                try {
                    // Any failure while reading the peer address leaves tvIP null, and then no
                    // DevInfo is built.
                    tvIP = mIdcConn.getIdcTcpSock().getNativeSocket().getInetAddress().getHostAddress();
                } catch (Exception e) {
                }
                // A DevInfo is built only when UUID, name, both projection values and the peer IP
                // are all present; otherwise onLoginSucc is still called, with null.
                if (in.mDevUuid != null && in.mDevName != null && projection_port != -1 && projection_feature != -1  && tvIP != null) {
                    info = new DevInfo();
                    info.mDevName        = in.mDevName;
                    // An empty device name falls back to the TV's IP address.
                    if (info.mDevName.length() == 0) {
                        info.mDevName    = tvIP;
                    }
                    info.mDevUUID        = in.mDevUuid;
                    info.mProjectionPort = projection_port;
                    info.mModel          = in.mDevModel;
                    info.setIp(tvIP);
                }
                mCommListener.onLoginSucc(info);
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.i(tag(), "hit, mLoginListener");
            mIdcConn.unregisterConnectionListenerIf(this);
        }

        // Accepts an Integer or a decimal string: "8080" and 8080 both give 8080, while "abc", a
        // Double or any other type gives -1.
        private int objectToInt(Object obj) {
            int res = -1;
            if (obj instanceof String) {
                String str_obj = (String) obj;
                try {
                    res = Integer.parseInt(str_obj);
                } catch (NumberFormatException e) {
                    LogEx.i(tag(), "object is not string type!");
                }
            } else if (obj instanceof Integer) {
                res = (Integer) obj;
            }
            return res;
        }
    };

    private IdcConnection.IIdcConnectionListener mHeartBearListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
            int id = packet.getPacketID();
            // heartbeat response
            if (10200 == id) {
                IdcPacket_HeartBeat in = (IdcPacket_HeartBeat) packet;
                // A matching echo schedules the next send after 20 * 1000L = 20000 ms; a mismatch
                // is treated as a broken connection.
                if (in.mSeq == mHeartBeatPacket.mSeq) {
                    mHeartBeatHandler.postDelayed(mHeartBeatRunnable, CFG_HEARTBEAT_INTERVAL * 1000L);
                } else {
                    LogEx.e(tag(), "heartbear seq not correct");
                    mIdcConn.triggerConnError();
                }
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.i(tag(), "hit, mHeartBearListener");
            // Cancels the scheduled send and nulls the handler; closeObj checks for null before
            // using it.
            if (null != mHeartBeatHandler) {
                mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
                mHeartBeatHandler = null;
            }
            mIdcConn.unregisterConnectionListenerIf(this);
        }
    };

    private Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartBeat();
        }
    };

    private static class IdcConnExceptionHandler extends Handler {
        private IdcCommunicator mThis;

        public IdcConnExceptionHandler(IdcCommunicator me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            LogEx.i(mThis.tag(), "hit, what: " + msg.what);

            super.handleMessage(msg);

            if (IDC_CONN_EXCEPTION_HANDLER_WHAT == msg.what) {
                // Reports connectFailed through the same callback as any other failed connect,
                // passing a null connection.
                mThis.mOnConnect.onConnect(null, false);
            } else {
                // This handler is only ever sent IDC_CONN_EXCEPTION_HANDLER_WHAT, so any other
                // code trips the assert.
                AssertEx.logic(false);
            }
        }
    }
}
