/*
 * Tracks whether the remote account module can be used and tells registered listeners when that
 * changes. Creating the singleton asks IDC to open the account module. When the module comes
 * online, a Racct instance is created and the observer waits for a TV login-stat event before it
 * flags itself available and notifies listeners in registration order. That event comes from the
 * module, or for older module versions it is synthesized locally. Going offline notifies listeners
 * in reverse order, clears the flag and frees Racct, and freeInstIf expects every listener to be
 * unregistered beforehand.
 */
package com.yunos.tvhelper.remoteaccount.biz.observer;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.remoteaccount.biz.main.Racct;

import java.util.LinkedList;

public class RacctObserver implements RacctPublic.IRacctObserver {

    private static final String RACCT_MODULE_NAME = "com.yunos.tv.account";

    /**
     * Set by the first TV login-stat event after the module comes online and cleared when it goes
     * offline; isAvailable also needs a live Racct instance.
     */
    private boolean mIsInitLoginStatAvail;
    private LinkedList<RacctPublic.IRacctAvailListener> mListeners = new LinkedList<RacctPublic.IRacctAvailListener>();

    private static RacctObserver mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new RacctObserver();
    }

    /**
     * The static reference is cleared before closeObj runs, so haveInst already reports false
     * during teardown; with no instance the call does nothing.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            final RacctObserver inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static RacctObserver getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RacctObserver() {
        IdcApiBu.api().idc()
                .tryOpenModule(RACCT_MODULE_NAME, mModuleAvailListener);
    }

    private void closeObj() {
        IdcApiBu.api().idc().closeModuleIf(RACCT_MODULE_NAME);
        // Every listener should have unregistered by now; a leftover one fails this check.
        AssertEx.checkEmptyArr(mListeners.toArray(), "IRacctAvailListener");
    }

    /**
     * A listener that registers after availability is reached is called back at once, so it does
     * not miss the available state; registering the same listener twice fails the assertion.
     */
    @Override
    public void registerAvailListener(RacctPublic.IRacctAvailListener listener) {
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
        if (isAvailable()) {
            listener.onRacctAvailable();
        }
    }

    @Override
    public void unregisterAvailListenerIf(RacctPublic.IRacctAvailListener listener) {
        AssertEx.logic(null != listener);
        // Only a listener that was actually registered gets a closing onRacctUnavailable, and only
        // while the account is available, so it sees a matching available/unavailable pair.
        if (mListeners.remove(listener)) {
            if (isAvailable()) {
                listener.onRacctUnavailable();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return Racct.haveInst() && mIsInitLoginStatAvail;
    }

    private void notifyAvailable() {
        LogEx.i(tag(), "hit");
        // Iterates over a snapshot, so a listener may register or unregister from inside its
        // callback without disturbing the loop.
        final Object[] arr = mListeners.toArray();
        for (Object obj : arr) {
            final RacctPublic.IRacctAvailListener l = (RacctPublic.IRacctAvailListener) obj;
            l.onRacctAvailable();
        }
    }

    private void notifyUnavailable() {
        LogEx.i(tag(), "hit");
        final Object[] arr = mListeners.toArray();
        // Walks the snapshot from last to first, so listeners hear of unavailability in the
        // reverse of their registration order.
        for (int i = arr.length - 1; i >= 0; i--) {
            final RacctPublic.IRacctAvailListener l = (RacctPublic.IRacctAvailListener) arr[i];
            l.onRacctUnavailable();
        }
    }

    private IdcPublic.IIdcModuleAvailabilityListener mModuleAvailListener = new IdcPublic.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            // Racct must exist before isAvailable can turn true later on.
            Racct.createInst(IdcApiBu.api().idc().acquireModule(key));

            // Only modules at or above MIN_VER_SUPPORT_YOUKU get the event listener. Older ones get a
            // login-stat event synthesized locally, so availability is still reached.
            final boolean support = (RacctApiBu.api().racct().getModuleVer() >= RacctPublic.MIN_VER_SUPPORT_YOUKU);
            LogEx.i(tag(), "support youku: " + support);
            if (support) {
                RacctApiBu.api().racct().registerEvtListener(mRacctEvtListener);
            } else {
                // if not support youku account, just tell apiclient now racct is ok
                mRacctEvtListener.onRacctEvt(new RacctPublic.RacctEvtParam_tvLoginStatNotify());
            }
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            // Unregistering here also covers a module that goes away before its login-stat event
            // arrived.
            RacctApiBu.api().racct().unregisterEvtListenerIf(mRacctEvtListener);

            notifyUnavailable();
            mIsInitLoginStatAvail = false; // need to mark it after notifyUnavailable before freeInstIf
            Racct.freeInstIf();
        }
    };

    private RacctPublic.IRacctEvtListener mRacctEvtListener = new RacctPublic.IRacctEvtListener() {

        @Override
        public void onRacctEvt(RacctPublic.RacctEvtParam param) {
            // Only the login-stat notification matters and other events are ignored; unregistering
            // right away makes it one-shot, which keeps the assertion below true until offline
            // clears the flag.
            if (RacctPublic.RacctEvtId.TV_LOGIN_STAT_NOTIFY == param.evtId()) {
                RacctApiBu.api().racct().unregisterEvtListenerIf(mRacctEvtListener);
                AssertEx.logic(!mIsInitLoginStatAvail);
                mIsInitLoginStatAvail = true;
                notifyAvailable();
            }
        }
    };
}
