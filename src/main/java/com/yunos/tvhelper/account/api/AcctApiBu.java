/*
 * Gives callers the account API without a compile-time link to its implementation. api looks the
 * bundle up by class name once and caches it in a static field.
 */
package com.yunos.tvhelper.account.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class AcctApiBu
        extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clears the cache so that a newly created bundle is looked up afresh.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    private static IAcctApi mApi;

    /**
     * The implementing bundle, looked up by its class name on first use and cached.
     */
    public static IAcctApi api() {
        if (null == mApi) {
            mApi = (IAcctApi) getLegoBundle("com.yunos.tvhelper.account.biz.AcctBizBu");
        }

        return mApi;
    }
}
