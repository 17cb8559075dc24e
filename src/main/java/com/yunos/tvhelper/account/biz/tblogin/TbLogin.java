/*
 * A process-wide Taobao login singleton, created and freed through the same asserting createInst,
 * getInst and freeInstIf pattern. Registering a listener calls it back once with INLINE_NOTIFY but
 * keeps no reference to it, so unregistering has nothing to remove. isLogined always reports
 * false. showLoginUi and logout have empty bodies, so a manual-login callback passed in is never
 * invoked.
 */
package com.yunos.tvhelper.account.biz.tblogin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctPublic;

public class TbLogin implements AcctPublic.ITbLogin {
    private static TbLogin mInst = null;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TbLogin();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            TbLogin t = mInst;
            // The field is cleared before closeObj, so haveInst is already false while closing.
            mInst = null;
            t.closeObj();
        }
    }

    public static TbLogin getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TbLogin() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    public void registerLoginListener(AcctPublic.ITbLoginStatListener callback) {
        AssertEx.logic(null != callback);
        // The callback runs synchronously inside this call, before registerLoginListener returns.
        callback.onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason.INLINE_NOTIFY);
    }

    @Override
    public void unregisterLoginListenerIf(AcctPublic.ITbLoginStatListener callback) {
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @NonNull
    @Override
    public AcctPublic.TbLoginParams getLoginParams() {
        return null;
    }

    @Override
    public void showLoginUi(Activity activity, @Nullable AcctPublic.ITbManualLoginCb callback, Object... params) {
    }

    @Override
    public void logout() {
    }
}
