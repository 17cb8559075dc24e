/*
 * Keeps one process-wide TbAsoToken behind createInst, getInst, haveInst and freeInstIf.
 * createInst asserts that no instance exists yet, and getInst asserts that one does. apply and
 * cancelApplyIf accept a callback but have empty bodies, so no callback is ever invoked.
 */
package com.yunos.tvhelper.account.biz.tbaso;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctPublic;

public class TbAsoToken implements AcctPublic.ITbAsoToken {
    private static TbAsoToken mInst = null;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TbAsoToken();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The field is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            TbAsoToken t = mInst;
            mInst = null;
            t.closeObj();
        }
    }

    public static TbAsoToken getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TbAsoToken() {
    }

    private void closeObj() {
    }

    @Override
    public void apply(AcctPublic.ITbApplyAsoTokenCb callback) {
    }

    @Override
    public void cancelApplyIf(AcctPublic.ITbApplyAsoTokenCb callback) {
    }
}
