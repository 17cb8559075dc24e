/*
 * Drives one connection to a TV through the states IDLE, CONNECTING, LOGGING_IN and ESTABLISHED. A
 * connect tears down the previous link, opens a TCP connection or a relay socket, sends the login
 * request once connected and, on an accepted answer, records the device info, starts the heartbeat
 * and tells listeners, then IdcModules. While established, incoming packets go to IdcCmds
 * (responses), IdcModules (availability and data), the device info (updates) or the Ex listeners
 * (anything else). Every end goes through teardown; a failed attempt tells Ex listeners the error,
 * while a lost or closed link first tells IdcModules and IdcCmds and then every listener.
 */
package com.yunos.tvhelper.idc.biz;

import android.os.Handler;

import com.renretra.tv.lib.ali_tvidclib.conn.IdcRelaySock;
import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockPublic;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynTcpSock;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_HeartBeat;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_ModuleAvailability;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnData;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_DevInfoUpdate_DdhParam;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_DevInfoUpdate_DevName;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * The connection to one TV: TCP connect (or relay), login, heartbeat, and the hand-out of what
 * the TV sends. One attempt or link at a time; a new connect drops the old one.
 */
class IdcComm implements IdcPublic.IIdcComm {

    private String tag() {
        return LogEx.tag(this);
    }

    /** seconds between heartbeats; the TV echoes each one */
    private static final int HEARTBEAT_INTERVAL = 20;

    /**
     * Moves forward only, IDLE to CONNECTING in startAttempt, to LOGGING_IN in login, to
     * ESTABLISHED in handleLoginResp; teardown returns to IDLE from any state.
     */
    private enum Stat {
        IDLE, CONNECTING, LOGGING_IN, ESTABLISHED
    }

    private final IdcCmds mCmds;
    private final IdcModules mModules;
    private final Handler mHandler = new Handler();
    /**
     * Kept in registration order, which endLink walks backwards.
     */
    private final LinkedList<IdcPublic.IIdcCommListener> mListeners = new LinkedList<>();

    private Stat mStat = Stat.IDLE;
    /**
     * Set for a LAN attempt as soon as it starts, but for a relay attempt only once the relay
     * socket connects; from then on it owns that socket.
     */
    private IdcConnection mConn;
    private IdcRelaySock mRelaySock;
    /**
     * Recorded by startAttempt and used when the login answer is turned into mDevInfo.
     */
    private IdcPublic.IdcDevType mDevType;
    private String mDevAddr;
    private IdcPublic.IdcDevInfo mDevInfo;
    /**
     * One heartbeat object is reused: its seq counts up with every send and is reset on each new
     * link.
     */
    private final IdcPacket_HeartBeat mHeartBeat = new IdcPacket_HeartBeat();

    IdcComm(IdcCmds cmds, IdcModules modules) {
        mCmds = cmds;
        mModules = modules;
    }

    @Override
    public void connect(String ip, int port, IdcPacket_LoginReq.IdcLoginType loginType) {
        // A magic number of 0 is passed when the caller gives none.
        connect(ip, port, loginType, 0);
    }

    @Override
    public void connect(String ip, int port, IdcPacket_LoginReq.IdcLoginType loginType, int magicNumber) {
        AssertEx.logic(StrUtil.isValidStr(ip));
        AssertEx.logic(null != loginType);
        LogEx.i(tag(), "connect " + ip + ":" + port + ", login type: " + loginType);
        // Ends any earlier attempt or link first, which startAttempt requires by asserting IDLE.
        disconnectIf();

        startAttempt(IdcPublic.IdcDevType.LAN, ip, null);
        // If the connection cannot be made, Ex listeners hear onToConnectDevInfo and then
        // onConnectDevErr(CONNECT_FAILED).
        try {
            mConn = new IdcConnection();
        } catch (IOException e) {
            LogEx.e(tag(), "create connection failed: " + e);
            failAttempt(IdcPublic.IdcCommErr.CONNECT_FAILED);
            return;
        }
        // The attempt is captured so that a callback for a connection since replaced or torn down
        // (mConn no longer the same) is ignored.
        final IdcConnection conn = mConn;
        // The login request is built now but sent only after the TCP connect succeeds.
        final IdcPacket_LoginReq req = IdcLogin.createReq(loginType, magicNumber);
        mConn.connect(new InetSocketAddress(ip, port), new IdcConnection.IIdcOnConnect() {
            @Override
            public void onConnect(IdcConnection theConn, boolean bOpSucc) {
                if (conn != mConn) {
                    return;
                }
                if (bOpSucc) {
                    login(req);
                } else {
                    LogEx.w(tag(), "connect failed: " + mDevAddr);
                    failAttempt(IdcPublic.IdcCommErr.CONNECT_FAILED);
                }
            }
        });
    }

    @Override
    public void connect(String number, IdcPacket_LoginReq.IdcLoginType loginType) {
        AssertEx.logic(StrUtil.isValidStr(number));
        AssertEx.logic(null != loginType);
        LogEx.i(tag(), "relay connect " + number + ", login type: " + loginType);
        disconnectIf();

        // The relay number serves both as the address and as the device id passed to
        // onToConnectDevInfo.
        startAttempt(IdcPublic.IdcDevType.WAN, number, number);
        mRelaySock = SupportApiBu.api().relay().createRelaySock(number);
        final IdcRelaySock sock = mRelaySock;
        final IdcPacket_LoginReq req = IdcLogin.createReq(loginType, 0);
        mRelaySock.setAcceptedSocketListener(new AsynSockPublic.ITcpSockListener() {
            @Override
            public void onConnect(AsynTcpSock theSock, boolean bOpSucc) {
                // Same stale-callback guard as for the LAN connection, keyed on the relay socket.
                if (sock != mRelaySock) {
                    return;
                }
                if (bOpSucc) {
                    // Only now does an IdcConnection wrap the relay socket, so login and all later
                    // traffic use the same path as on the LAN.
                    mConn = new IdcConnection(sock);
                    login(req);
                } else {
                    LogEx.w(tag(), "relay connect failed: " + mDevAddr);
                    failAttempt(IdcPublic.IdcCommErr.CONNECT_FAILED);
                }
            }

            @Override
            public void onSend(AsynTcpSock theSock, boolean bOpSucc, ByteBuffer sendBuf) {
            }

            @Override
            public void onRecv(AsynTcpSock theSock, boolean bOpSucc, ByteBuffer recvBuf) {
            }
        });
        mRelaySock.connect(null);
    }

    @Override
    public void disconnectIf() {
        if (Stat.IDLE == mStat) {
            return;
        }
        LogEx.i(tag(), "stat: " + mStat + ", caller: " + LogEx.getCaller());
        // Only an established link tells listeners through endLink; an attempt in CONNECTING or
        // LOGGING_IN is torn down silently.
        if (Stat.ESTABLISHED == mStat) {
            endLink(null);
        } else {
            // an attempt dropped by the user ends without an error
            teardown();
        }
    }

    @Override
    public boolean isEstablished() {
        return Stat.ESTABLISHED == mStat;
    }

    @Override
    public IdcPublic.IdcDevInfo getEstablishedDevInfo() {
        return isEstablished() ? mDevInfo : null;
    }

    @Override
    public void registerCommListener(IdcPublic.IIdcCommListener listener) {
        AssertEx.logic(null != listener);
        // Registering twice would make the listener hear every event twice.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
        // a listener that comes while connected hears of the connection at once
        if (isEstablished()) {
            listener.onEstablished();
        }
    }

    @Override
    public void unregisterCommListenerIf(IdcPublic.IIdcCommListener listener) {
        AssertEx.logic(null != listener);
        // a listener that leaves while connected hears the link is gone for it
        if (mListeners.remove(listener) && isEstablished()) {
            // Nothing is sent if the listener was not registered or no link is up.
            listener.onDisconnected(null);
        }
    }

    @Override
    public void sendPacket(BaseIdcPacket packet) {
        AssertEx.logic(null != packet);
        // what a module sends as it hears the link is gone (a cancel) has nowhere to go
        if (!isEstablished()) {
            LogEx.w(tag(), "not established, dropped: " + packet);
            return;
        }
        mConn.sendPacket(packet);
    }

    private void startAttempt(IdcPublic.IdcDevType type, String addr, String devUuid) {
        // Callers must bring the state back to IDLE first, through disconnectIf.
        AssertEx.logic(Stat.IDLE == mStat);
        mStat = Stat.CONNECTING;
        mDevType = type;
        mDevAddr = addr;
        // Listeners are called from an array copy, so one that registers or unregisters during the
        // callback does not disturb the loop.
        for (Object obj : mListeners.toArray()) {
            if (obj instanceof IdcPublic.IIdcCommListenerEx) {
                ((IdcPublic.IIdcCommListenerEx) obj).onToConnectDevInfo(devUuid, type);
            }
        }
    }

    private void login(IdcPacket_LoginReq req) {
        AssertEx.logic(Stat.CONNECTING == mStat);
        mStat = Stat.LOGGING_IN;
        // The listener is in place before receiving starts, and receiving starts before the
        // request goes out, so the login answer has a handler when it comes.
        mConn.setSupremeConnectionListener(mConnListener);
        mConn.startRecvPacket();
        LogEx.i(tag(), "login: " + req);
        mConn.sendPacket(req);
    }

    private void handleLoginResp(IdcPacket_LoginResp resp) {
        // A refused login ends the attempt with LOGIN_FAILED; no listener gets onEstablished.
        if (!IdcLogin.isAccepted(resp)) {
            LogEx.w(tag(), "login refused: " + resp);
            failAttempt(IdcPublic.IdcCommErr.LOGIN_FAILED);
            return;
        }
        // The key from the answer is set on the connection before the first heartbeat is sent.
        mConn.assignConnectionKey(resp.mConnKey);
        mDevInfo = IdcLogin.toDevInfo(resp, mDevType, mDevAddr);
        // True only for a relay socket that reports encryption; a LAN link is always false.
        mDevInfo.mIsEncrypted = null != mRelaySock && mRelaySock.isEncrypted();
        // The state changes before any listener is called, so a listener may send packets from
        // onEstablished and sendPacket lets them through.
        mStat = Stat.ESTABLISHED;
        LogEx.i(tag(), "established: " + mDevInfo);

        // Reset so that the first heartbeat of each link carries seq 1.
        mHeartBeat.mSeq = 0;
        sendHeartBeat();

        for (Object obj : mListeners.toArray()) {
            ((IdcPublic.IIdcCommListener) obj).onEstablished();
        }
        mModules.onEstablished();
    }

    private void sendHeartBeat() {
        // Incremented before sending, so the sent value is the one the echo must match: after seq
        // 3 the echo must carry 3.
        ++mHeartBeat.mSeq;
        mConn.sendPacket(mHeartBeat);
    }

    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The link may have ended between the post and the run; the runnable is also removed
            // in teardown.
            if (isEstablished()) {
                sendHeartBeat();
            }
        }
    };

    private void handlePacket(BaseIdcPacket packet) {
        // While logging in, only the login answer counts; any other packet is dropped.
        if (Stat.LOGGING_IN == mStat) {
            if (packet instanceof IdcPacket_LoginResp) {
                handleLoginResp((IdcPacket_LoginResp) packet);
            }
            return;
        }
        AssertEx.logic(Stat.ESTABLISHED == mStat);

        if (packet instanceof IdcPacket_HeartBeat) {
            // The next heartbeat is scheduled only when the echo arrives, 20 * 1000 = 20000 ms
            // later, so at most one heartbeat is ever unanswered; an echo with another seq is
            // treated as a broken connection through triggerConnError.
            if (((IdcPacket_HeartBeat) packet).mSeq == mHeartBeat.mSeq) {
                mHandler.postDelayed(mHeartBeatRunnable, HEARTBEAT_INTERVAL * 1000L);
            } else {
                LogEx.e(tag(), "heartbeat seq not correct");
                mConn.triggerConnError();
            }
        } else if (packet instanceof IdcPacket_CmdRespBase) {
            mCmds.onResp((IdcPacket_CmdRespBase) packet);
        } else if (packet instanceof IdcPacket_ModuleAvailability) {
            mModules.onModuleAvailability((IdcPacket_ModuleAvailability) packet);
        } else if (packet instanceof IdcPacket_VConnData) {
            mModules.onVConnData((IdcPacket_VConnData) packet);
        } else if (packet instanceof IdcRawPacket_DevInfoUpdate_DevName) {
            // The device info is updated before listeners are told, so they read the new value.
            mDevInfo.mDevName = ((IdcRawPacket_DevInfoUpdate_DevName) packet).mDevName;
            notifyDevInfoUpdate(IdcPublic.IdcDevUpdatedItem.DEV_NAME);
        } else if (packet instanceof IdcRawPacket_DevInfoUpdate_DdhParam) {
            IdcRawPacket_DevInfoUpdate_DdhParam param = (IdcRawPacket_DevInfoUpdate_DdhParam) packet;
            mDevInfo.mDdhParams.put(param.mKey, param.mParam);
            notifyDevInfoUpdate(IdcPublic.IdcDevUpdatedItem.DDH_PARAM);
        } else {
            // Packets not handled above reach only the Ex listeners, through onRawPacket.
            for (Object obj : mListeners.toArray()) {
                if (obj instanceof IdcPublic.IIdcCommListenerEx) {
                    ((IdcPublic.IIdcCommListenerEx) obj).onRawPacket(packet);
                }
            }
        }
    }

    private void notifyDevInfoUpdate(IdcPublic.IdcDevUpdatedItem item) {
        for (Object obj : mListeners.toArray()) {
            if (obj instanceof IdcPublic.IIdcCommListenerEx) {
                ((IdcPublic.IIdcCommListenerEx) obj).onDevInfoUpdate(item);
            }
        }
    }

    private final IdcConnection.IIdcConnectionListener mConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection theConn, BaseIdcPacket packet) {
            // Packets from a connection that is no longer current are ignored.
            if (theConn == mConn) {
                handlePacket(packet);
            }
        }

        @Override
        public void onError(IdcConnection theConn) {
            if (theConn != mConn) {
                return;
            }
            LogEx.w(tag(), "connection error, stat: " + mStat);
            // An established link that breaks reports CONNECTION_LOST; an error while logging in
            // ends the attempt as LOGIN_FAILED.
            if (Stat.ESTABLISHED == mStat) {
                endLink(IdcPublic.IdcCommErr.CONNECTION_LOST);
            } else {
                failAttempt(IdcPublic.IdcCommErr.LOGIN_FAILED);
            }
        }
    };

    /** An attempt that did not reach ESTABLISHED: Ex listeners hear the error. */
    private void failAttempt(IdcPublic.IdcCommErr err) {
        // Torn down before listeners hear of it, so the state is IDLE and a listener may call
        // connect again from onConnectDevErr.
        teardown();
        for (Object obj : mListeners.toArray()) {
            if (obj instanceof IdcPublic.IIdcCommListenerEx) {
                ((IdcPublic.IIdcCommListenerEx) obj).onConnectDevErr(err);
            }
        }
    }

    /** The end of an established link; err is null when the app ended it. */
    private void endLink(IdcPublic.IdcCommErr err) {
        // Torn down first, so isEstablished is false while modules, commands and listeners hear of
        // the end, and anything they try to send is dropped.
        teardown();
        // Modules hear first, then IdcCmds hands null to every open request, then the listeners
        // are told.
        mModules.onDisconnected();
        mCmds.onDisconnected();
        // in the reverse of the order they heard of the connection: who came later (a screen)
        // leaves before what it stands on (a bundle)
        Object[] arr = mListeners.toArray();
        for (int i = arr.length - 1; i >= 0; --i) {
            ((IdcPublic.IIdcCommListener) arr[i]).onDisconnected(err);
        }
    }

    private void teardown() {
        // The heartbeat runnable is removed so no heartbeat is sent after the link ends.
        mStat = Stat.IDLE;
        mHandler.removeCallbacks(mHeartBeatRunnable);
        mDevInfo = null;
        if (null != mConn) {
            // mConn is cleared and the listener detached before closing, so nothing from the
            // closing connection reaches handlePacket, and the theConn == mConn guards reject it
            // anyway.
            IdcConnection bak = mConn;
            mConn = null;
            bak.clearSupremeConnectionListenerIf();
            bak.closeObj();
        } else if (null != mRelaySock) {
            // a relay attempt that never connected: the connection does not own the socket yet
            mRelaySock.closeObj();
        }
        // Cleared in both cases; once mConn owns the relay socket it was closed with the
        // connection above.
        mRelaySock = null;
    }
}
