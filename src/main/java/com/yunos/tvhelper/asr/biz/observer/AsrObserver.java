/*
 * Tracks whether a remote speech-recognition module reached through the IDC layer is usable, and
 * passes availability changes on to registered listeners. The constructor asks IDC to open the
 * module. When the module comes online, the listener builds AsrVConn and then ASR; going offline
 * tells listeners first and then frees them in reverse order. Availability means only that an ASR
 * instance exists. Creation is checked by assertions: createInst must not run twice, and getInst
 * must not run before createInst.
 */
package com.yunos.tvhelper.asr.biz.observer;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.asr.api.AsrPublic;
import com.yunos.tvhelper.asr.biz.main.ASR;
import com.yunos.tvhelper.asr.biz.main.AsrVConn;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.LinkedList;

public class AsrObserver
        implements AsrPublic.IAsrObserver {

    // self object

    private String tag() {
        return LogEx.tag(this);
    }

    // singleton

    private static AsrObserver mInst;

    public static void createInst() {
        // A second createInst without an intervening freeInstIf fails this assertion.
        AssertEx.logic(mInst == null);
        mInst = new AsrObserver();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            AsrObserver notifier = mInst;
            // Clearing the field before closeObj means haveInst already reports false while the
            // module is being closed.
            mInst = null;
            notifier.closeObj();
        }
    }

    public static AsrObserver getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    // private constructor

    private AsrObserver() {
        // Opening the module registers the listener that builds and tears down the ASR objects;
        // closeObj closes the same module key.
        IdcApiBu.api().idc().tryOpenModule("com.yunos.tv.asr:etao", mModuleAvailListener);
    }

    private void closeObj() {
        IdcApiBu.api().idc().closeModuleIf("com.yunos.tv.asr:etao");
    }

    private IdcPublic.IIdcModuleAvailabilityListener mModuleAvailListener = new IdcPublic.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            IdcPublic.IIdcRemoteModule module = IdcApiBu.api().idc().acquireModule(key);
            AssertEx.logic(null != module);

            // AsrVConn must exist before it is registered on the module, and it is created before
            // ASR.
            AsrVConn.createInst(module);
            module.registerVConnListener(AsrVConn.getInst());
            // ASR is created with true only when the module's version is at least 2100300000,
            // otherwise with false.
            ASR.createInst(module.getVer() >= 2100300000);

            // If ASR did not initialize, the offline path runs so the half-built ASR and AsrVConn
            // are freed again.
            if (ASR.getInst().isInited()) {
                notifyAvailable();
            } else {
                onModuleOffline(key);
            }
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            IdcPublic.IIdcRemoteModule module = IdcApiBu.api().idc().acquireModule(key);
            AssertEx.logic(null != module);

            // Listeners are notified while ASR still exists, so isAvailable still returns true
            // inside their callbacks.
            notifyUnavailable();
            ASR.freeInstIf();
            module.unregisterVConnListenerIf(AsrVConn.getInst());
            AsrVConn.freeInstIf();
        }
    };

    // public methods - from interface IAsrObserver

    @Override
    public boolean isAvailable() {
        return ASR.haveInst();
    }

    /**
     * Registered listeners in registration order; a duplicate is rejected by assertion.
     */
    private LinkedList<AsrPublic.IAsrAvailListener> mListeners = new LinkedList<AsrPublic.IAsrAvailListener>();

    @Override
    public void registerAvailListener(AsrPublic.IAsrAvailListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);

        // A listener registered after the module came online is told at once instead of waiting
        // for the next online event.
        if (isAvailable()) {
            // ASR is available, immediately notify current listener.
            listener.onAsrAvailable();
        }
    }

    @Override
    public void unregisterAvailListenerIf(AsrPublic.IAsrAvailListener listener) {
        AssertEx.logic(null != listener);

        // Only a listener that was actually registered gets onAsrUnavailable, and only while ASR
        // is available.
        if (mListeners.remove(listener)) {
            if (isAvailable()) {
                listener.onAsrUnavailable();
            }
        }
    }

    // listener stuff

    private void notifyAvailable() {
        LogEx.i(tag(), "hit");
        Object[] arr = mListeners.toArray(); // make a copy for in case concurrent change
        for (Object o : arr) {
            AsrPublic.IAsrAvailListener li = (AsrPublic.IAsrAvailListener) o;
            li.onAsrAvailable();
        }
    }

    private void notifyUnavailable() {
        LogEx.i(tag(), "hit");
        Object[] arr = mListeners.toArray(); // make a copy for in case concurrent change
        // Walking the copy backwards tells the most recently registered listener first, the
        // reverse of notifyAvailable.
        for (int ix = arr.length - 1; ix >= 0; --ix) {
            AsrPublic.IAsrAvailListener li = (AsrPublic.IAsrAvailListener) arr[ix];
            li.onAsrUnavailable();
        }
    }
}
