/*
 * Runs a single relay manager that first obtains a relay number once READ_PHONE_STATE is reported
 * granted, initializes the RA client with it, and then carries relay sockets over that client.
 * State advances IDLE, GET_NUMBER, INITED, CONNECTING, ESTABLISHED, and disconnectIf drops it back
 * to INITED. Sockets made by createRelaySock call back through mRelayPlugin, which queues a
 * connect until the number is ready. A RelayConnectBiz then reports the connect outcome. RA
 * callbacks feed received data, channel-idle and drop events into the current socket. Event
 * listeners are told the current state when they register, and of each later change.
 */
package com.yunos.tvhelper.support.biz.relay;

import ali.mmpc.interfaces.ConferenceClientType;
import ali.mmpc.interfaces.ConferenceException;
import ali.mmpc.interfaces.VideoRender;
import ali.mmpc.ra.IRaClientNativeCallback;
import ali.mmpc.ra.RaConferenceStatus;
import ali.mmpc.session.AppInfo;
import ali.mmpc.session.p2p.P2PSessionNativeSettings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvidclib.conn.IdcRelaySock;
import com.renretra.tv.lib.ali_tvidclib.conn.IdcRelaySock.IRelayPlugin;
import com.renretra.tv.lib.ali_tvidclib.mmp.MmpDef.IMmpNumberBizListener;
import com.renretra.tv.lib.ali_tvidclib.mmp.MmpNumberBiz;
import com.renretra.tv.lib.ali_tvidclib.mmp.MmpRa;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionDef.IPermissionChangeListener;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.IConnectivityListener;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.RelayPublic.IRaProjEvtListener;
import com.yunos.tvhelper.support.api.RelayPublic.IRelay;
import com.yunos.tvhelper.support.api.RelayPublic.IRelayEvtListener;
import com.yunos.tvhelper.support.api.RelayPublic.RelayConnectErrCode;
import com.yunos.tvhelper.support.biz.relay.RelayDef.IRelayConnectBizListener;
import com.yunos.tvhelper.utils.cfg.AppCfgs;
import com.yunos.tvhelper.utils.cfg.AppCfgs.AppCfgKey;
import com.yunos.videochat.number.business.NumberManager;
import com.yunos.videochat.base.businessdata.ClientDevType;

import java.util.LinkedList;

public class RelayMgr implements IRelay {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Asserts that no instance exists yet. When the "MMP" module needs no init, no instance is
     * created, so callers must check haveInst() before calling getInst().
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);

        if (!LegoApp.mstat("MMP").mNeedInit) {
            return;
        }

        mInst = new RelayMgr();
    }

    /**
     * mInst is cleared before closeObj runs, so haveInst() already reports false while teardown is
     * in progress.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            RelayMgr bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static RelayMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    /**
     * Starts in GET_NUMBER and creates the RA and number singletons. Number acquisition only
     * begins from mPermissionChangeListener.
     */
    private RelayMgr() {
        LogEx.i(tag(), "hit");
        switchStat(Stat.GET_NUMBER);

        MmpRa.createInst();
        MmpNumberBiz.createInst(ClientDevType.ANDROID_PHONE);

        PermissionObserver.getInst().registerListener(mPermissionChangeListener);
    }

    /**
     * Any listener still registered at teardown is logged, dropped and flagged by the assertion.
     */
    private void closeObj() {
        LogEx.i(tag(), "hit");

        if (!mEvtListeners.isEmpty()) {
            for (IRelayEvtListener iter : mEvtListeners) {
                LogEx.w(tag(), "remain relay evt listener: " + iter);
            }
            mEvtListeners.clear();
            AssertEx.logic(false);
        }

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        // Feeding NONE reuses the connectivity path: disconnectIf tears down any live connection
        // and the state is forced to INITED.
        mConnListener.onConnectivityChanged(ConnectivityType.NONE);

        PermissionObserver.getInst().unregisterListenerIf(mPermissionChangeListener);
        MmpNumberBiz.freeInstIf();
        // Must run before MmpRa.freeInstIf(), because it reaches the RA through getInst().
        MmpRa.getInst().unregisterSubCbIf(mRaCb);
        MmpRa.freeInstIf();
    }

    /**
     * Replays the current state to a late listener. In INITED or later it gets the number. In
     * CONNECTING it also gets onStartRelayConnect. In ESTABLISHED it gets the number, the start
     * and SUCC, in that order. Duplicate registration fails the assertion.
     */
    @Override
    public void registerEvtListener(IRelayEvtListener listener) {
        AssertEx.logic(null != listener);
        LogEx.i(tag(), "register: " + listener + ", stat: " + mStat);

        AssertEx.logic("duplicated registered", !mEvtListeners.contains(listener));
        mEvtListeners.add(listener);

        // The snapshot matters because a callback may change mStat. A RelayConnectHelper
        // registered in INITED calls connect() from onRelayNumberReady, and connect() already
        // sends it onStartRelayConnect. Checking the live state would send that event a second
        // time.
        Stat emStatBak = mStat;

        if (emStatBak.isRelayInited()) {
            listener.onRelayNumberReady(mNumber);
        }

        if (Stat.CONNECTING == emStatBak) {
            AssertEx.logic(null != mSock);
            listener.onStartRelayConnect(mSock.getPeerAddr());

        } else if (Stat.ESTABLISHED == emStatBak) {
            AssertEx.logic(null != mSock);
            listener.onStartRelayConnect(mSock.getPeerAddr());
            listener.onRelayConnectResult(RelayConnectErrCode.SUCC);
        }
    }

    @Override
    public void unregisterEvtListenerIf(IRelayEvtListener listener) {
        AssertEx.logic(null != listener);
        mEvtListeners.remove(listener);
    }

    @Override
    public IdcRelaySock createRelaySock(String addr) {
        // Sockets are built around mRelayPlugin, so their connect, send and disconnect calls come
        // back into this manager.
        return new IdcRelaySock(mRelayPlugin, addr, false);
    }

    /**
     * Requires an ESTABLISHED relay and an empty display view. A remote-render surface is added
     * filling the view, and projection is started into it. The fields are set before the state
     * assertion.
     */
    @Override
    public void startRaProjection(FrameLayout displayView, IRaProjEvtListener listener) {
        AssertEx.logic(null != displayView);
        AssertEx.logic("should have no child view", 0 == displayView.getChildCount());
        AssertEx.logic(null != listener);
        LogEx.i(tag(), "hit");

        AssertEx.logic("duplicated called",
                null == mRaProjDisplayView && null == mRaProjEvtListener);
        mRaProjDisplayView = displayView;
        mRaProjEvtListener = listener;

        AssertEx.logic("check stat failed, make sure relay connection is established",
                Stat.ESTABLISHED == mStat);

        SurfaceView view = VideoRender.createRemoteRenderSW_RA(LegoApp.ctx());
        mRaProjDisplayView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MmpRa.getInst().ra().startRemoteProjection(view);
    }

    /**
     * Does nothing when no projection is running. Otherwise it removes the one child that
     * startRaProjection added. disconnectIf also calls it.
     */
    @Override
    public void stopRaProjectionIf() {
        LogEx.i(tag(), "hit");

        if (null != mRaProjDisplayView) {
            AssertEx.logic("don't modify display view during running",
                    1 == mRaProjDisplayView.getChildCount());
            mRaProjDisplayView.removeViewAt(0);
            mRaProjDisplayView = null;
            mRaProjEvtListener = null;
            MmpRa.getInst().ra().stopRemoteProjection();
        }
    }

    public String myNumber() {
        // A number exists only after onMmpNumberReady has run.
        AssertEx.logic(StrUtil.isValidStr(mNumber));
        return mNumber;
    }

    /**
     * Only valid from INITED with no socket or connect biz already held, so only one connection
     * exists at a time. Listeners hear of the start before mSock is set. The outcome arrives later
     * through mConnectBizListener.
     */
    private void connect(IdcRelaySock sock) {
        AssertEx.logic(Stat.INITED == mStat);
        AssertEx.logic(null != sock);

        LogEx.i(tag(), "connect: " + sock.getPeerAddr() + ", local number: " + myNumber());
        switchStat(Stat.CONNECTING);

        // Iterating a copy lets listeners register or unregister during the callback.
        for (Object iter : mEvtListeners.toArray()) {
            ((IRelayEvtListener)iter).onStartRelayConnect(sock.getPeerAddr());
        }

        AssertEx.logic(null == mSock);
        mSock = sock;

        AssertEx.logic(null == mConnectBiz);
        mConnectBiz = new RelayConnectBiz(mSock.getPeerAddr(), mConnectBizListener);
        mConnectBiz.start();
    }

    /**
     * Acts only in CONNECTING or ESTABLISHED. The state is switched to INITED first, so any nested
     * call made during the teardown below sees isNeedDisconnect() as false and returns at once.
     */
    private void disconnectIf() {
        LogEx.i(tag(), "stat: " + mStat + ", caller: " + LogEx.getCaller());

        if (mStat.isNeedDisconnect()) {
            RelayConnectErrCode emConnErrCode = null;
            Stat statBak = mStat;

            switchStat(Stat.INITED);

            stopRaProjectionIf();
            MmpRa.getInst().ra().stopConference();

            if (null != mConnectBiz) {
                RelayConnectBiz bak = mConnectBiz;
                mConnectBiz = null;
                bak.closeObj();

                // mConnectErrCode is set only by a failed biz result. If the biz is closed before
                // reporting, FAILED is used instead.
                emConnErrCode = mConnectErrCode;
                mConnectErrCode = null;
                if (null == emConnErrCode) {
                    emConnErrCode = RelayConnectErrCode.FAILED;
                }
                LogEx.i(tag(), "connect err code: " + emConnErrCode);
            }

            if (null != mSock) {
                IdcRelaySock bak = mSock;
                mSock = null;
                bak.closeObj();
            }

            MmpRa.getInst().resetDelegateCb();

            Object[] arr = mEvtListeners.toArray();

            // A listener that saw onStartRelayConnect but no result now gets the error code. After
            // an established link, listeners get onRelayDisconnectedIf. Both loops run over a
            // snapshot in reverse registration order.
            if (Stat.CONNECTING == statBak) {
                AssertEx.logic(null != emConnErrCode);
                for (int i = arr.length - 1; i >= 0; --i) {
                    ((IRelayEvtListener)arr[i]).onRelayConnectResult(emConnErrCode);
                }

            } else {
                for (int i = arr.length - 1; i >= 0; --i) {
                    ((IRelayEvtListener)arr[i]).onRelayDisconnectedIf();
                }
            }
        }
    }

    private void switchStat(Stat emStat) {
        AssertEx.logic(null != emStat);

        if (mStat != emStat) {
            LogEx.i(tag(), "switch stat from " + mStat + " to " + emStat);
            mStat = emStat;
        }
    }

    /**
     * The checks compare ordinals, so declaration order is part of the logic. isRelayInited holds
     * for INITED, CONNECTING and ESTABLISHED. isNeedDisconnect holds only for CONNECTING and
     * ESTABLISHED. A new value must be placed with that in mind.
     */
    private enum Stat {
        IDLE, GET_NUMBER, INITED, CONNECTING, ESTABLISHED;

        public boolean isRelayInited() {
            return ordinal() >= INITED.ordinal();
        }

        public boolean isNeedDisconnect() {
            return ordinal() > INITED.ordinal();
        }
    }

    private Stat mStat = Stat.IDLE;

    /**
     * The static instance holds references to views, which is why the lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static RelayMgr mInst;

    private String mNumber;
    private LinkedList<IRelayEvtListener> mEvtListeners = new LinkedList<IRelayEvtListener>();

    private FrameLayout mRaProjDisplayView;
    private IRaProjEvtListener mRaProjEvtListener;

    private IdcRelaySock mSock;
    private RelayConnectBiz mConnectBiz;
    /**
     * Holds a failed connect code until disconnectIf reports it to listeners.
     */
    private RelayConnectErrCode mConnectErrCode;

    /**
     * Acts only once the permission is granted. It then unregisters itself and requests the
     * number, so the request is made once.
     */
    private IPermissionChangeListener mPermissionChangeListener = new IPermissionChangeListener() {
        @Override
        public void onPermissionChanged() {
            if (PermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                PermissionObserver.getInst().unregisterListenerIf(this);
                MmpNumberBiz.getInst().acquireNumber(mMmpNumberBizListener);
            }
        }
    };

    private IConnectivityListener mConnListener = new IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityType emType) {
            LogEx.i(tag(), "type: " + emType);

            if (ConnectivityType.NONE == emType) {
                disconnectIf();
                switchStat(Stat.INITED);
            }
        }
    };

    private IMmpNumberBizListener mMmpNumberBizListener = new IMmpNumberBizListener() {
        @Override
        public void onMmpNumberReady(@NonNull String number) {
            AssertEx.logic(Stat.GET_NUMBER == mStat);
            LogEx.i(tag(), "hit, number: " + number);

            mNumber = number;

            String uuid = NumberManager.getInstance().getUUID();
            LogEx.i(tag(), "uuid: " + uuid);

            // The identity sent to the RA client is the number, the UUID, and a signature over
            // both from NumberManager. The test-server flag comes from app config.
            AppInfo.AppInfoBulider builder = new AppInfo.AppInfoBulider();
            builder.setSelfId(mNumber);
            builder.setToken1(uuid);
            builder.setToken2(NumberManager.getInstance().getSign(mNumber, uuid));
            builder.setUuid(uuid);
            builder.setOsVersion(Build.VERSION.RELEASE);
            builder.setRtmpAppType("15");
            builder.setAuthAppType(2);
            builder.setConferenceClientType(ConferenceClientType.PHONE);
            builder.setServerInTestEnv(AppCfgs.getInst().getBoolean(AppCfgKey.MMP_TEST_ENV));

            // mRaCb is registered before init so no callback raised during init is missed.
            MmpRa.getInst().registerSubCb(mRaCb);
            try {
                MmpRa.getInst().ra().init(LegoApp.ctx(), builder.build(),
                        MmpRa.getInst().delegateCb());

            } catch (ConferenceException e) {
                LogEx.e(tag(), "init ra client failed: " + e.toString());
            }

            switchStat(Stat.INITED);

            for (Object iter : mEvtListeners.toArray()) {
                ((IRelayEvtListener)iter).onRelayNumberReady(mNumber);
            }

            // Connectivity is watched only from here on, so loss of network can only disconnect an
            // initialized relay.
            ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
        }
    };

    /**
     * Only drop, stop-projection, conference-status and raw-data events are handled. The other
     * callbacks are empty.
     */
    private IRaClientNativeCallback mRaCb = new IRaClientNativeCallback() {
        @Override
        public void onIncomingCall(P2PSessionNativeSettings settings) {
        }

        @Override
        public void onUserOnline() {
        }

        @Override
        public void onPeerAcceptCall() {
        }

        @Override
        public void onPeerBusy() {
        }

        @Override
        public void onCallerCancelTheCall() {
        }

        @Override
        public void onDropCallRequest() {
            LogEx.i(tag(), "hit, stat: " + mStat);
            // While CONNECTING a drop is ignored, leaving the outcome to the RelayConnectBiz
            // result.
            if (Stat.CONNECTING != mStat) {
                disconnectIf();
            }
        }

        @Override
        public void onQueryClientStatus(String number, int status) {
        }

        @Override
        public void onStopProjectionRequest() {
            LogEx.i(tag(), "hit, stat: " + mStat);
            if (null != mRaProjEvtListener) {
                mRaProjEvtListener.onStopRaProjReq();
            }
        }

        @Override
        public void onConferenceStatus(RaConferenceStatus emStat) {
            LogEx.i(tag(), "hit, conference stat: " + emStat + ", stat: " + mStat);

            // Channel idle is passed to the socket only when the link is ESTABLISHED. A disconnect
            // status outside CONNECTING tears the relay down.
            if (RaConferenceStatus.CS_CHANNLE_IDLE == emStat) {
                if (Stat.ESTABLISHED == mStat) {
                    AssertEx.logic(null != mSock);
                    mSock.onRelayChannelIdle();
                }

            } else if (RaConferenceStatus.CS_DISCONNECTED == emStat) {
                if (Stat.CONNECTING != mStat) {
                    disconnectIf();
                }
            }
        }

        // Data is dropped unless the link is ESTABLISHED, and empty arrays are skipped. The len
        // argument is ignored, so the whole array is forwarded.
        @Override
        public void onRemoteAssistRawData(byte[] bytes, /* unused */int len) {
            if (mStat != Stat.ESTABLISHED) {
                return;
            }

            if (bytes.length <= 0) {
                LogEx.w(tag(), "empty bytes");
                return;
            }

            AssertEx.logic(null != mSock);
            mSock.onRelayRecvData(bytes);
        }
    };

    private IRelayPlugin mRelayPlugin = new IRelayPlugin() {
        private RelayConnectHelper mConnectHelper;

        // Does not connect directly. It registers a helper whose onRelayNumberReady calls
        // connect(). That happens at once through the registration replay if the number is ready,
        // or later when it arrives. Only one helper may exist at a time.
        @Override
        public void doRelayConnect(IdcRelaySock sock) {
            AssertEx.logic(null == mConnectHelper);
            LogEx.i(tag(), "hit");

            mConnectHelper = new RelayConnectHelper(sock);
            registerEvtListener(mConnectHelper);
        }

        @Override
        public int doRelaySend(byte[] buf, int offset, int len) {
            // sendRaRawData takes the length before the offset here.
            return MmpRa.getInst().ra().sendRaRawData(buf, len, offset);
        }

        @Override
        public void doRelayDisconnectIf() {
            LogEx.e(tag(), "hit");
            // The helper is removed after disconnecting, so the next doRelayConnect can create a
            // new one.
            disconnectIf();

            if (null != mConnectHelper) {
                RelayConnectHelper bak = mConnectHelper;
                mConnectHelper = null;
                unregisterEvtListenerIf(bak);
            }
        }
    };

    private IRelayConnectBizListener mConnectBizListener = new IRelayConnectBizListener() {
        @Override
        public void onRelayConnectBizResult(RelayConnectErrCode emErrCode) {
            AssertEx.logic(null != emErrCode);
            AssertEx.logic(Stat.CONNECTING == mStat);
            AssertEx.logic(null != mSock);

            LogEx.i(tag(), "connect err code: " + emErrCode);

            if (RelayConnectErrCode.SUCC == emErrCode) {
                switchStat(Stat.ESTABLISHED);
                mSock.onRelayConnectResult(true);
                for (Object iter : mEvtListeners.toArray()) {
                    ((IRelayEvtListener)iter).onRelayConnectResult(emErrCode);
                }

            } else {
                mConnectErrCode = emErrCode;
                mSock.onRelayConnectResult(false);
            }
        }
    };

    /**
     * Ties one socket's connect request to number readiness. Its remaining callbacks do nothing
     * except drop the socket reference on disconnect.
     */
    private class RelayConnectHelper implements IRelayEvtListener {
        private IdcRelaySock mSock;

        RelayConnectHelper(IdcRelaySock sock) {
            AssertEx.logic(null != sock);
            mSock = sock;
        }

        @Override
        public void onRelayNumberReady(@NonNull String number) {
            LogEx.i(tag(), "hit");
            connect(mSock);
        }

        @Override
        public void onStartRelayConnect(String peerNumber) {
        }

        @Override
        public void onRelayConnectResult(RelayConnectErrCode emErrCode) {
        }

        @Override
        public void onRelayDisconnectedIf() {
            LogEx.i(tag(), "hit");
            mSock = null;
        }
    }
}
