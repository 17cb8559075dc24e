/*
 * Probes one host and port for a TV: it opens a connection, and once connected it sends a normal
 * login request and waits for the login response, which finish turns into device info. The timeout
 * is posted before anything else, so every path ends in finish: failure to create the connection,
 * failure to connect, a connection error, an answer or the timeout. finish cancels the timeout,
 * closes the connection and hands the result over. detect may run only once per detector, and
 * closeObj can silence it at any point.
 */
package com.yunos.tvhelper.idc.biz;

import android.os.Handler;

import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Asks the TV at ip:port who it is: connect, login, and the login response describes the device.
 * The listener hears once, with null when nothing answered in time.
 */
class IdcDetector implements IdcPublic.IIdcDetector {

    private String tag() {
        return LogEx.tag(this);
    }

    /** milliseconds a probe may take */
    static final int DETECT_TIMEOUT = 5 * 1000;

    private final String mIp;
    private final int mPort;
    private IdcPublic.IIdcDetectorListener mListener;
    private IdcConnection mConn;
    /**
     * Created without a looper argument, so it posts to the looper of the constructing thread; the
     * timeout and the deferred creation failure run there.
     */
    private final Handler mHandler = new Handler();

    IdcDetector(String ip, int port, IdcPublic.IIdcDetectorListener listener) {
        AssertEx.logic(StrUtil.isValidStr(ip));
        AssertEx.logic(null != listener);
        mIp = ip;
        mPort = port;
        mListener = listener;
    }

    @Override
    public void detect() {
        AssertEx.logic("duplicated detect", null == mConn);
        AssertEx.logic("detector freed", null != mListener);
        mHandler.postDelayed(mTimeout, DETECT_TIMEOUT);
        try {
            mConn = new IdcConnection();
        } catch (IOException e) {
            LogEx.e(tag(), "create connection failed: " + e);
            // the result is reported later, as for any other failure
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(null);
                }
            });
            return;
        }
        mConn.connect(new InetSocketAddress(mIp, mPort), new IdcConnection.IIdcOnConnect() {
            @Override
            public void onConnect(IdcConnection theConn, boolean bOpSucc) {
                // A callback for a connection that finish or closeObj already dropped finds mConn
                // null or different, and is ignored.
                if (theConn != mConn) {
                    return;
                }
                if (bOpSucc) {
                    // The listener and receiving are in place before the request goes out, so its
                    // response has somewhere to land.
                    mConn.setSupremeConnectionListener(mConnListener);
                    mConn.startRecvPacket();
                    mConn.sendPacket(IdcLogin.createReq(IdcPacket_LoginReq.IdcLoginType.NORMAL, 0));
                } else {
                    finish(null);
                }
            }
        });
    }

    /** Stops the probe; the listener hears nothing more. */
    void closeObj() {
        mListener = null;
        mHandler.removeCallbacks(mTimeout);
        closeConn();
    }

    private final IdcConnection.IIdcConnectionListener mConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection theConn, BaseIdcPacket packet) {
            // Other packets are ignored. A login response ends the probe, giving device info only
            // when IdcLogin accepts it and null otherwise, as for any failure.
            if (theConn == mConn && packet instanceof IdcPacket_LoginResp) {
                IdcPacket_LoginResp resp = (IdcPacket_LoginResp) packet;
                finish(IdcLogin.isAccepted(resp)
                        ? IdcLogin.toDevInfo(resp, IdcPublic.IdcDevType.LAN, mIp) : null);
            }
        }

        @Override
        public void onError(IdcConnection theConn) {
            if (theConn == mConn) {
                finish(null);
            }
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            LogEx.i(tag(), "timeout: " + mIp + ":" + mPort);
            finish(null);
        }
    };

    /**
     * May be reached several times, through the timeout, an error, an answer or a late callback,
     * but only the first call still finds mListener set. The listener is called last, after the
     * connection is closed, so it may drop the detector straight away.
     */
    private void finish(IdcPublic.IdcDevInfo info) {
        mHandler.removeCallbacks(mTimeout);
        closeConn();
        IdcPublic.IIdcDetectorListener listener = mListener;
        mListener = null;
        if (null != listener) {
            LogEx.i(tag(), mIp + ":" + mPort + " -> " + info);
            listener.onDetectResult(this, info);
        }
    }

    private void closeConn() {
        if (null != mConn) {
            // mConn is cleared before closing, so callbacks raised during the close fail the
            // theConn == mConn checks.
            IdcConnection bak = mConn;
            mConn = null;
            bak.clearSupremeConnectionListenerIf();
            bak.closeObj();
        }
    }
}
