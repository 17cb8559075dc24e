/*
 * Keeps one instance that asks the IDC layer to open the named module and tells registered
 * listeners when interactive marketing becomes available or unavailable. When the module comes
 * online, it creates the ImktIdc and ImktNowplaying singletons and then notifies listeners. When
 * the module goes offline, it notifies listeners first and frees those singletons afterwards.
 * Availability is simply whether ImktIdc has an instance. createInst must run before getInst, and
 * every listener is expected to unregister before freeInstIf.
 */
package com.yunos.tvhelper.interactivemarketing.biz.observer;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic.IImktAvailListener;
import com.yunos.tvhelper.interactivemarketing.biz.idc.ImktIdc;
import com.yunos.tvhelper.interactivemarketing.biz.nowplaying.ImktNowplaying;

import java.util.LinkedList;

public class ImktObserver implements ImktPublic.IImktObserver {

    private static final String IMARKETING_MODULE_NAME = "com.yunos.tv.advertise.pushcenter";

    private static ImktObserver mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new ImktObserver();
    }

    /**
     * mInst is cleared before closeObj runs, so haveInst already reports false while the module is
     * being closed.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            ImktObserver bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static ImktObserver getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private ImktObserver() {
        IdcApiBu.api().idc().tryOpenModule(IMARKETING_MODULE_NAME, mModuleAvailListener);
    }

    private void closeObj() {
        IdcApiBu.api().idc().closeModuleIf(IMARKETING_MODULE_NAME);

        // ensure no remain item
        if (!mListeners.isEmpty()) {
            for (IImktAvailListener iter : mListeners) {
                LogEx.e(tag(), "remain item: " + iter);
            }
            mListeners.clear();

            AssertEx.logic("should unregister all listeners", false);
        }
    }

    private LinkedList<IImktAvailListener> mListeners = new LinkedList<>();

    @Override
    public void registerAvailListener(IImktAvailListener listener) {
        AssertEx.logic(null != listener);
        // A duplicate entry would receive every availability callback twice, so repeated
        // registration is treated as a logic error.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);

        // A listener that registers after the module is online gets onImktAvailable at once, so it
        // never misses the transition.
        if (isAvailable()) {
            listener.onImktAvailable();
        }
    }

    @Override
    public void unregisterAvailListenerIf(IImktAvailListener listener) {
        AssertEx.logic(null != listener);

        // onImktUnavailable goes only to a listener that was actually in the list, and only while
        // the module is available, which balances the onImktAvailable it was given.
        if (mListeners.remove(listener)) {
            if (isAvailable()) {
                listener.onImktUnavailable();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return ImktIdc.haveInst();
    }

    private IdcPublic.IIdcModuleAvailabilityListener mModuleAvailListener = new IdcPublic.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey mkey) {
            // create inner services
            ImktIdc.createInst(IdcApiBu.api().idc().acquireModule(mkey));
            ImktNowplaying.createInst();

            notifyAvailable();
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey mkey) {
            // Listeners hear about the loss before ImktIdc is freed, so isAvailable still returns
            // true and ImktIdc.getInst() still works for them to cancel pending requests.
            notifyUnavailable();

            // free inner services
            ImktNowplaying.freeInstIf();
            ImktIdc.freeInstIf();
       }
    };

    private void notifyAvailable() {
        LogEx.i(tag(), "hit");

        // Looping over an array snapshot lets a callback register or unregister listeners without
        // disturbing the iteration.
        for (Object iter : mListeners.toArray()) {
            ((IImktAvailListener) iter).onImktAvailable();
        }
    }

    private void notifyUnavailable() {
        LogEx.i(tag(), "hit");

        // ensure unregister invalid in the listener impl
        Object[] arr = mListeners.toArray();
        // The snapshot is walked newest-first, so a listener that removes itself inside its
        // callback does not upset the loop.
        for (int i = arr.length - 1; i >= 0; i--) {
            ((IImktAvailListener) arr[i]).onImktUnavailable();
        }
    }

}
