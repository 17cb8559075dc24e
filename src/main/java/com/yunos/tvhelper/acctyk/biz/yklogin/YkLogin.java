/*
 * A process-wide Youku login facade in front of YkLoginBiz, which it creates with its own stat
 * listener and frees on close. State changes reported by YkLoginBiz fan out to every registered
 * listener. A MANUAL_LOGIN change also completes the pending showLoginUi callback, once. Status
 * and profile queries go straight to YkLoginBiz. showLoginUi either reports completion at once
 * when already logged in, or stores the callback and args and opens the login UI.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;

import java.util.LinkedList;

public class YkLogin implements AcctykPublic.IYkLogin {
    private String tag() {
        return LogEx.tag(this);
    }

    private static YkLogin mInst = null;

    /**
     * Listeners in registration order. Duplicates are rejected by assertion, and the list is
     * checked to be empty when closeObj runs.
     */
    private LinkedList<AcctykPublic.IYkLoginStatListener> mStatListeners =
        new LinkedList<AcctykPublic.IYkLoginStatListener>();
    /**
     * Holds at most one pending manual-login callback and its args; a later showLoginUi overwrites
     * an earlier pending one.
     */
    private AcctykPublic.IYkManualLoginCb mManualLoginCb;
    private Object[] mManualLoginArgs;

    private AcctykPublic.IYkLoginStatListener mBizStatListener =
        new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            LogEx.i(tag(), "hit, reason: " + reason);

            // A snapshot is iterated so a listener that registers or unregisters during
            // notification cannot disturb the loop.
            Object[] listeners = mStatListeners.toArray();
            for (Object o : listeners) {
                ((AcctykPublic.IYkLoginStatListener)o).onYkLoginStatChanged(reason);
            }

            if (AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN == reason) {
                if (null != mManualLoginCb) {
                    // The callback is taken and the fields cleared before it is invoked. This
                    // makes it fire only once, and a showLoginUi made from inside it is not wiped.
                    AcctykPublic.IYkManualLoginCb cb = mManualLoginCb;
                    Object[] args = mManualLoginArgs;
                    resetManualLoginCbIf();

                    LogEx.i(tag(), "notify cb: " + cb);
                    cb.onYkManualLoginComplete(false, args);
                }
            }
        }
    };

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new YkLogin();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            YkLogin t = mInst;
            mInst = null;
            t.closeObj();
        }
    }

    public static YkLogin getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private YkLogin() {
        LogEx.i(tag(), "hit");
        // YkLoginBiz lives exactly as long as this instance, which the unchecked
        // YkLoginBiz.getInst calls below rely on.
        YkLoginBiz.createInst(mBizStatListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // All listeners are expected to have unregistered before the instance is freed.
        AssertEx.checkEmptyArr(mStatListeners.toArray(), "stat listeners");
        resetManualLoginCbIf();

        YkLoginBiz.freeInstIf();
    }

    @Override
    public void registerLoginListener(AcctykPublic.IYkLoginStatListener callback) {
        AssertEx.logic(null != callback);
        AssertEx.logic("duplicated register", !mStatListeners.contains(callback));
        mStatListeners.add(callback);
        // The new listener is told the current state synchronously, inside this call.
        callback.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.INLINE_NOTIFY);
    }

    @Override
    public void unregisterLoginListenerIf(AcctykPublic.IYkLoginStatListener callback) {
        AssertEx.logic(null != callback);
        // Removing a listener that was never registered leaves the list unchanged.
        mStatListeners.remove(callback);
    }

    @Override
    public boolean isLogined() {
        return YkLoginBiz.getInst().isLogined();
    }

    @NonNull
    @Override
    public AcctykPublic.YkLoginParams getLoginParams() {
        return YkLoginBiz.getInst().getLoginParams();
    }

    @Override
    public void showLoginUi(Activity activity, @Nullable AcctykPublic.IYkManualLoginCb callback, Object... testArgs) {
        LogEx.i(tag(), "hit");

        // When already logged in, the callback gets true at once, nothing is stored and no UI is
        // shown.
        if (isLogined()) {
            if (null != callback) {
                callback.onYkManualLoginComplete(true, testArgs);
            }
            return;
        }

        mManualLoginCb = callback;
        mManualLoginArgs = testArgs;

        YkLoginBiz.getInst().showLoginUi(activity);
    }

    @Override
    public void logout() {
        LogEx.i(tag(), "hit");

        // When not logged in this does nothing, and a pending callback survives. Otherwise the
        // pending callback is dropped before YkLoginBiz.logout, so a later MANUAL_LOGIN cannot
        // complete it.
        if (isLogined()) {
            resetManualLoginCbIf();
            YkLoginBiz.getInst().logout();
        }
    }

    private void resetManualLoginCbIf() {
        mManualLoginCb = null;
        mManualLoginArgs = null;
    }
}
