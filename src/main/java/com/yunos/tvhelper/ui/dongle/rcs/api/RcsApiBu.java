/*
 * Looks up the bundle that implements RcsApi by its class name and caches it in a static field, so
 * lookups after the first return the same object. onBundleCreate clears that cache, so api() looks
 * the bundle up again after a re-create.
 */
package com.yunos.tvhelper.ui.dongle.rcs.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class RcsApiBu extends LegoApiBundle {

    ///////////////////////////////////////////////////////////////////////////
    // static
    ///////////////////////////////////////////////////////////////////////////

    private static RcsApi mApi;

    ///////////////////////////////////////////////////////////////////////////
    // instance
    ///////////////////////////////////////////////////////////////////////////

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

    ///////////////////////////////////////////////////////////////////////////
    // static
    ///////////////////////////////////////////////////////////////////////////

    public static RcsApi api() {
        // Any null result, including before the target bundle exists, leaves the cache empty so
        // the next call retries the lookup.
        if (null == mApi) {
            mApi = (RcsApi) getLegoBundle("com.yunos.tvhelper.ui.dongle.rcs.biz.RcsBizBu");
        }

        return mApi;
    }

} // RcsApiBu
