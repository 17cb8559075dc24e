/*
 * Tracks the TV's input boost module through the idc link and sends commands to it. The comm
 * listener opens the module when the link comes up; the module listener hands the acquired module
 * to setModule, where a non-null module alone means available. setModule detects transitions,
 * replays a non-default mode and notifies listeners; every command goes through send, which drops
 * packets while no module is held.
 */
package com.yunos.tvhelper.inputboost.biz.main;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IbPublic;

import java.util.LinkedList;

/**
 * Input boost engine. While the idc link is up it opens the TV's input boost module; once the
 * module is online input boost is available and every key, stick, mouse, mode and sensor command
 * goes to the TV as an IbPacket on the module's virtual connection.
 */
public class IB implements IbPublic.IIb, IbPublic.IIbRc, IbPublic.IIbObserver {

    public static final String MODULE_NAME = "com.yunos.tv.inputboost";

    private static IB mInst;

    public static void createInst() {
        // Only one engine at a time; calling createInst twice without freeInstIf fails the
        // assertion.
        AssertEx.logic(null == mInst);
        mInst = new IB();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // mInst is cleared before closeObj runs, so haveInst already answers false during
            // teardown.
            IB tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static IB getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private final LinkedList<IbPublic.IIbAvailListener> mListeners = new LinkedList<>();
    private IdcPublic.IIdcRemoteModule mModule;
    /**
     * Last mode asked for, kept even when nothing could be sent, so setModule can restore it
     * later.
     */
    private IbPublic.IbMode mMode = IbPublic.IbMode.DEFAULT;

    private IB() {
        // From here the engine hears every later link up and down; closeObj undoes this
        // registration.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    private void closeObj() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        IdcApiBu.api().idc().closeModuleIf(MODULE_NAME);
        // the engine goes away with the app: nobody is told any more
        mListeners.clear();
        mModule = null;
    }

    public boolean isAvailable() {
        return null != mModule;
    }

    // IIbObserver

    @Override
    public void registerAvailListener(IbPublic.IIbAvailListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated listener", !mListeners.contains(listener));
        // A listener added while available is told at once, so it never waits for the next
        // transition.
        mListeners.add(listener);
        if (isAvailable()) {
            listener.onIbAvailable();
        }
    }

    @Override
    public void unregisterAvailListener(IbPublic.IIbAvailListener listener) {
        // Only a listener actually removed, and only while available, gets onIbUnavailable,
        // matching the onIbAvailable it was given.
        if (mListeners.remove(listener) && isAvailable()) {
            listener.onIbUnavailable();
        }
    }

    // IIb

    @Override
    public void changeMode(IbPublic.IbMode mode) {
        AssertEx.logic(null != mode);
        // Stored before sending, so the mode survives while unavailable; the send result is
        // ignored.
        mMode = mode;
        send(new IbPacket("mode").put("mode", mode.name()));
    }

    public IbPublic.IbMode getMode() {
        return mMode;
    }

    // IIbRc

    @Override
    public boolean sendKeyEventIf(IbPublic.IbKey key, boolean isKeyDown) {
        if (null == key) {
            return false;
        }
        return send(new IbPacket("key").put("key", key.name()).put("code", key.mIbVal)
                .put("android_code", key.mAndroidVal).put("down", isKeyDown));
    }

    @Override
    public boolean sendStickEventIf(boolean isLeftStick, int x, int y) {
        return send(new IbPacket("stick").put("left", isLeftStick).put("x", x).put("y", y));
    }

    @Override
    public boolean sendMouseMoveIf(int x, int y) {
        return send(new IbPacket("mouse_move").put("x", x).put("y", y));
    }

    @Override
    public boolean sendMouseDownIf() {
        return send(new IbPacket("mouse_down"));
    }

    @Override
    public boolean sendMouseUpIf() {
        return send(new IbPacket("mouse_up"));
    }

    /**
     * Sensor data: type 257 is the accelerometer, 260 the gyroscope.
     */
    public boolean sendSensorCmd(int type, int x, int y, int z) {
        return send(new IbPacket("sensor").put("type", type).put("x", x).put("y", y).put("z", z));
    }

    private boolean send(IbPacket packet) {
        if (!isAvailable()) {
            return false;
        }
        mModule.sendVConnPacket(packet);
        return true;
    }

    private void setModule(IdcPublic.IIdcRemoteModule module) {
        // Only changes between null and non-null count: replacing one module with another, or null
        // with null, notifies nobody.
        boolean wasAvailable = isAvailable();
        mModule = module;
        if (!wasAvailable && isAvailable()) {
            LogEx.i(tag(), "input boost available");
            // the TV starts in default mode: restore the one the screens asked for
            if (IbPublic.IbMode.DEFAULT != mMode) {
                // Runs after mModule is set, so this send goes out.
                changeMode(mMode);
            }
            // Iterating a snapshot array lets listeners register or unregister from inside their
            // callback without breaking the loop.
            for (Object l : mListeners.toArray()) {
                ((IbPublic.IIbAvailListener) l).onIbAvailable();
            }
        } else if (wasAvailable && !isAvailable()) {
            LogEx.i(tag(), "input boost unavailable");
            Object[] arr = mListeners.toArray();
            // Unavailability is told in reverse registration order.
            for (int i = arr.length - 1; i >= 0; --i) {
                ((IbPublic.IIbAvailListener) arr[i]).onIbUnavailable();
            }
        }
    }

    private final IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            IdcApiBu.api().idc().tryOpenModule(MODULE_NAME, mModuleListener);
        }

        @Override
        public void onDisconnected() {
            // Availability is dropped first, so listeners hear onIbUnavailable before the module
            // is closed.
            setModule(null);
            IdcApiBu.api().idc().closeModuleIf(MODULE_NAME);
        }
    };

    private final IdcPublic.IIdcModuleAvailabilityListener mModuleListener = new IdcPublic.IIdcModuleAvailabilityListener() {
        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            // acquireModule's result is stored as is; a null result leaves the engine unavailable.
            setModule(IdcApiBu.api().idc().acquireModule(key));
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            setModule(null);
        }
    };
}
