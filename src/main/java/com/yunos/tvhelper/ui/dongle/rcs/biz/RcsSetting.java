/*
 * Sends dongle setting commands to the IDC module named by SETTING_KEY and collects system-info
 * replies from it. The constructor registers a comm listener. When IDC communication is
 * established, that listener tries to open the module; once the module is online, a VConn listener
 * is registered for incoming packets and system info is requested if none has arrived yet.
 * Received bytes are decoded in two passes: the base packet reads the message type,
 * RcsPacketFactory builds the matching typed packet, and that packet decodes the same bytes again.
 * A system-info reply is cached and posted to callbacks on the main thread. One instance lives in
 * a static field managed by createInst and destroyInst.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsPublic;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.BaseRcsPacket;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacketFactory;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_adjustResolution;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_adjustSize;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_factoryReset;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_getSysInfo;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_getSysInfoResult;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_netDiagnosis;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_reboot;
import com.yunos.tvhelper.ui.dongle.rcs.biz.packet.RcsPacket_reconnect;

import java.util.ArrayList;
import java.util.List;

public class RcsSetting implements RcsPublic.ISetting {
    /**
     * Single shared instance; createInst asserts it is null, so creating twice without destroyInst
     * in between fails that assertion.
     */
    private static RcsSetting mInst;
    /**
     * Bound to the main looper so callbacks run on the UI thread whatever thread the packet
     * arrived on.
     */
    private Handler uiHandler;
    public static final String TAG = "RcsBiz";
    public static final IdcPublic.IdcModuleKey SETTING_KEY = new IdcPublic.IdcModuleKey(SETTING_KEY_NAME);

    /**
     * Latest system-info reply, null until the first one is handled; onModuleOnline requests info
     * only while this is null.
     */
    private RcsPublic.ISystemInfo lastSystemInfo;
    /**
     * Holds each callback at most once, because register checks contains before adding.
     */
    private List<RcsPublic.SystemInfoCallback> callbacks;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);

        mInst = new RcsSetting();
        Log.i(TAG, "createInst");
    }

    public static void destroyInst() {
        if (null != mInst) {
            // The static field is cleared before destroy runs, so haveInst already reports false
            // while the comm listener is being unregistered; with no instance this only logs.
            final RcsSetting inst = mInst;
            mInst = null;
            inst.destroy();
        }
        Log.i(TAG, "destroyInst");
    }

    public static RcsSetting getInst() {
        AssertEx.logic(null != mInst);

        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public RcsSetting() {
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.callbacks = new ArrayList<>();
        // mCommListener is a field initializer, which Java runs before the constructor body, so it
        // is already set here; only destroy() unregisters it.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public boolean adjustSize(int largeType) {
        // Like the other commands below, this builds a packet and returns sendPacket's result:
        // true means the packet was handed to the module, not that the dongle acted on it.
        RcsPacket_adjustSize packet = new RcsPacket_adjustSize();
        packet.setLargeType(largeType);
        return sendPacket(SETTING_KEY, packet);
    }

    @Override
    public boolean adjustResolution(int resolution) {
        RcsPacket_adjustResolution packet = new RcsPacket_adjustResolution();
        packet.setResolution(resolution);
        return sendPacket(SETTING_KEY, packet);
    }

    @Override
    public boolean reboot() {
        return sendPacket(SETTING_KEY, new RcsPacket_reboot());
    }

    @Override
    public boolean reconnect() {
        return sendPacket(SETTING_KEY, new RcsPacket_reconnect());
    }

    @Override
    public boolean factoryReset() {
        return sendPacket(SETTING_KEY, new RcsPacket_factoryReset());
    }

    @Override
    public boolean getSysInfo() {
        return sendPacket(SETTING_KEY, new RcsPacket_getSysInfo());
    }

    @Override
    public boolean netDiagnosis() {
        return sendPacket(SETTING_KEY, new RcsPacket_netDiagnosis());
    }

    @Override
    public void registerSystemInfoCallback(RcsPublic.SystemInfoCallback systemInfoCallback) {
        AssertEx.logic(systemInfoCallback != null);

        // A duplicate register does not add a second entry, but it still replays the cached info
        // and sends a new request.
        if (!this.callbacks.contains(systemInfoCallback)) {
            this.callbacks.add(systemInfoCallback);
        }

        if (this.lastSystemInfo != null) {
            // The cached reply is posted to every registered callback, so callbacks registered
            // earlier receive it again.
            this.triggerSystemInfoCallback(this.lastSystemInfo);
        }

        // Always asks for fresh info, but handleRecvPacket notifies callbacks only for the first
        // reply, so later replies just update the cache.
        this.getSysInfo();
    }

    @Override
    public void unregisterSystemInfoCallback(RcsPublic.SystemInfoCallback systemInfoCallback) {
        AssertEx.logic(systemInfoCallback != null);

        // Unregistering a callback that was never registered does nothing.
        if (this.callbacks.contains(systemInfoCallback)) {
            this.callbacks.remove(systemInfoCallback);
        }
    }

    private boolean sendPacket(final IdcPublic.IdcModuleKey toModule, final BaseRcsPacket pkt) {
        AssertEx.logic(null != toModule);
        AssertEx.logic(null != pkt);
        Log.d(TAG, "packet: " + pkt);

        try {
            // Checks the connection first and module availability second; either check failing
            // returns false without sending.
            if (!IdcApiBu.api().idcComm().isEstablished()) {
                Log.e(TAG, "cannot send packet because idc common not established: " + toModule);
                return false;
            }

            if (!IdcApiBu.api().idc().isModuleOnline(toModule)) {
                Log.e(TAG, "cannot send packet because not online: " + toModule);
                return false;
            }

            // Any exception from acquiring the module or sending is logged and turned into false.
            IdcApiBu.api().idc().acquireModule(toModule).sendVConnPacket(pkt);
        } catch (Exception e) {
            Log.e(TAG, "sendPacket error", e);
            return false;
        }

        return true;
    }

    private void handleRecvPacket(final BaseRcsPacket pkt) {
        AssertEx.logic(null != pkt);
        Log.i(TAG, "handleRecvPacket:" + pkt.toString());

        if (pkt instanceof RcsPacket_getSysInfoResult) {
            RcsPacket_getSysInfoResult pkt2 = (RcsPacket_getSysInfoResult) pkt;

            // Callbacks fire only when nothing was cached before; every reply still replaces the
            // cache.
            if (this.lastSystemInfo == null) {
                this.triggerSystemInfoCallback(pkt2);
            }
            this.lastSystemInfo = pkt2;
        }
    }


    private void triggerSystemInfoCallback(final RcsPublic.ISystemInfo systemInfo) {
        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The callback list is read when the runnable runs, not when it is posted, so a
                // callback removed in between is not called.
                if (!callbacks.isEmpty()) {
                    for (final RcsPublic.SystemInfoCallback callback : callbacks) {
                        callback.onGetSystemInfo(systemInfo);
                    }
                }
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////////////////////

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            Log.i(TAG, "onEstablished");
            // Opening is asynchronous; module online and offline events arrive through
            // moduleAvailabilityListener.
            IdcApiBu.api().idc().tryOpenModule(SETTING_KEY, moduleAvailabilityListener);
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "onDisconnected");
            // The cached system info is kept across disconnects, so a reconnect does not request
            // it again on module online.
            IdcApiBu.api().idc().closeModuleIf(SETTING_KEY);
        }
    };

    IdcPublic.IIdcModuleAvailabilityListener moduleAvailabilityListener = new IdcPublic.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(final IdcPublic.IdcModuleKey module) {
            Log.i(TAG, "onModuleOnline : " + module);
            // Incoming packets start reaching mVConnListener only after this registration.
            IdcApiBu.api().idc().acquireModule(module).registerVConnListener(mVConnListener);

            if (RcsSetting.this.lastSystemInfo == null) {
                RcsSetting.this.getSysInfo();
            }
        }

        @Override
        public void onModuleOffline(final IdcPublic.IdcModuleKey module) {
            Log.i(TAG, "onModuleOffline : " + module);
            IdcApiBu.api().idc().acquireModule(module).unregisterVConnListenerIf(mVConnListener);
        }
    };

    private IdcPublic.IIdcVConnListener mVConnListener = new IdcPublic.IIdcVConnListener() {

        @Override
        public void onRecvPacket(final byte[] pkt) {
            final BaseRcsPacket basePacket = new BaseRcsPacket();

            // The first decode uses a plain BaseRcsPacket just to learn the message type; it also
            // fails when messageType or appPackageName is missing or empty.
            if (!basePacket.decode(pkt)) {
                Log.e(TAG, "decode base packet failed");
                return;
            }

            // An unknown type yields null and the packet is dropped.
            final BaseRcsPacket packet = RcsPacketFactory.createRecvPacket(basePacket.mMsgType);

            if (null == packet) {
                Log.w(TAG, "discard unrecognized packet: " + basePacket.mMsgType);
                return;
            }

            // The same bytes are decoded again by the typed packet so that its param_decode reads
            // the type-specific fields.
            if (!packet.decode(pkt)) {
                Log.e(TAG, "decode failed, msg type: " + basePacket.mMsgType);
                return;
            }

            handleRecvPacket(packet);
        }

    };

    public void destroy() {
        // Only the comm listener is removed here; the callback list and cached info stay on the
        // object.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

} // class RcsSetting
