/*
 * Static entry point to this account API. api fetches the implementing bundle by class name on the
 * first call and keeps it, so callers need no direct reference to it.
 */
package com.yunos.tvhelper.acctyk.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class AcctykApiBu
        extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Drops the cached reference when this bundle is created again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    private static IAcctykApi mApi;

    /**
     * The implementing bundle, looked up by its class name on first use and cached.
     */
    public static IAcctykApi api() {
        if (null == mApi) {
            mApi = (IAcctykApi) getLegoBundle("com.yunos.tvhelper.acctyk.biz.AcctykBizBu");
        }

        return mApi;
    }
}
