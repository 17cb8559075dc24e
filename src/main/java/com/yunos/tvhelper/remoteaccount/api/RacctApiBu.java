/*
 * Gives static, lazily cached access to the IRacctApi implementation, which is looked up by bundle
 * class name on the first api() call. Creating the bundle clears the cache, so the next call looks
 * it up again.
 */
package com.yunos.tvhelper.remoteaccount.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class RacctApiBu extends LegoApiBundle {

    private static IRacctApi mApi = null;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {

    }

    public static IRacctApi api() {
        if (null == mApi) {
            mApi = (IRacctApi) getLegoBundle("com.yunos.tvhelper.remoteaccount.biz.RacctBizBu");
        }

        return mApi;
    }

}
