/*
 * Gives lazy static access to the push API. The first api() call looks up the Lego bundle under
 * the push biz bundle name, casts it to IPushApi and caches it. Bundle creation resets the cache.
 */
package com.yunos.tvhelper.push.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class PushApiBu
    extends LegoApiBundle {
    // ===========================================================
    // Fields
    // ===========================================================

    private static IPushApi mApi;

    // ===========================================================
    // Methods
    // ===========================================================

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

    public static IPushApi api() {
        if (null == mApi) {
            // A null lookup result stays uncached, so the next call looks the bundle up again.
            mApi = (IPushApi) getLegoBundle("com.yunos.tvhelper.push.biz.PushBizBu");
        }

        return mApi;
    }

}
