/*
 * Lego bundle that looks up the device-manager API implementation by bundle name on first use and
 * caches it. onBundleCreate clears the cache, so the next api call repeats the lookup.
 */
package com.yunos.tvhelper.devmgr.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class DevmgrApiBu
        extends LegoApiBundle {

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

    private static IDevmgrApi mApi;

    public static IDevmgrApi api() {
        if (null == mApi) {
            mApi = (IDevmgrApi) getLegoBundle("com.yunos.tvhelper.devmgr.biz.DevmgrBizBu");
        }

        return mApi;
    }
}
