/*
 * Listens for start-input packets from the connected device for as long as its single instance
 * exists, and opens the remote input screen in response. createInst builds the instance, whose
 * constructor registers the listener; freeInstIf clears the static reference before unregistering
 * it. A request is handled only while the app has a top activity, and handling it vibrates at most
 * once per second.
 */
package com.yunos.tvhelper.ui.rc.rinput;

import android.annotation.SuppressLint;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_StartInput;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;

public class RinputMgr {

    private static final int MIN_VIBRATOR_DURATION = 1 * 1000;

    private static RinputMgr mInst;

    private long mLastVibrateTick;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Calling createInst twice without freeInstIf in between trips this assertion.
        AssertEx.logic(null == mInst);
        mInst = new RinputMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            RinputMgr inst = mInst;
            // Clearing mInst first makes haveInst return false while the listener is being
            // removed.
            mInst = null;

            inst.closeObj();
        }
    }

    public static RinputMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RinputMgr() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
    }

    private void closeObj() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
    }

    private void startRinput(IdcRawPacket_Ime_StartInput pkt) {
        AssertEx.logic(null != pkt);

        // Requests that arrive with no activity in front are logged and discarded, not kept for
        // later.
        if (LegoApp.haveTopActivity()) {
            LogEx.i(tag(), "start remote input: " + pkt);
            vibrateIf();
            RinputActivity.open(pkt);
        }
        else {
            LogEx.w(tag(), "discard remote input request");
        }
    }

    @SuppressLint("MissingPermission")
    private void vibrateIf() { // vibrate at most once per MIN_VIBRATOR_DURATION when requests come in quickly
        final long tick = System.currentTimeMillis();

        // mLastVibrateTick starts at 0, so the first request vibrates. Example: requests at t,
        // t+400 and t+1200 ms vibrate at t and t+1200 only, since 400 is not over 1000 but 1200
        // is.
        if (tick - mLastVibrateTick > MIN_VIBRATOR_DURATION) {
            mLastVibrateTick = tick;
            // A repeat index of -1 plays the pattern once without looping.
            VibratorCfg.vibrator().vibrate(VibratorCfg.RINPUT_PATTERN, -1);
        }
    }

    private IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onToConnectDevInfo(String devIp, IdcPublic.IdcDevType devType) {
            // do nothing
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr errInfo) {
            // do nothing
        }

        @Override
        public void onEstablished() {
            // do nothing
        }

        @Override
        public void onDisconnected() {
            // do nothing
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
            int pktId = packet.getPacketID();

            // remote input requested by the device
            if (10600 == pktId) {
                startRinput((IdcRawPacket_Ime_StartInput) packet);
            }
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem updatedItem) {
            // do nothing
        }
    };

} // class RinputMgr
