/*
 * Supplies PopLayer with the configuration for one domain (page, app or view), read from the
 * Orange config service. addConfigObserver registers a listener on the three poplayer namespaces,
 * and closeObj unregisters it. On any update, PoplayerMgr asynchronously refreshes its cached
 * config for this adapter's domain.
 */
package com.yunos.tvhelper.ui.app.poplayer;

import android.content.Context;

import com.alibaba.poplayer.Domain;
import com.alibaba.poplayer.PopLayer;
import com.alibaba.poplayer.norm.IConfigAdapter;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Arrays;
import java.util.List;

class PlConfigAdapter implements IConfigAdapter {

    private String tag() {
        return LogEx.tag(this) + " " + Domain.toString(mConfigDomain);
    }

    PlConfigAdapter(int aConfigDomain) {
        mConfigDomain = aConfigDomain;
        LogEx.i(tag(), "hit");
    }

    void closeObj() {
        LogEx.i(tag(), "hit");
        SupportApiBu.api().orange().unregisterOListenerIf(mOListener);
    }

    @Override
    public void initializeConfigContainer(Context aCtx, PopLayer aPopLayer) {
        LogEx.i(tag(), "hit");
    }

    @Override
    public void addConfigObserver(Context aCtx, PopLayer aPopLayer) {
        LogEx.i(tag(), "hit");
        SupportApiBu.api().orange().registerOListener(mOListener);
    }

    @Override
    public String getConfigItemByKey(Context aCtx, String aKey) {
        LogEx.i(tag(), "hit, key: " + aKey);
        // PlOrange.poplayer maps the domain to its namespace and asserts on an unknown domain. The
        // key is then looked up in that namespace's raw config.
        return PlOrange.poplayer(mConfigDomain).cfgs.get(aKey);
    }

    private OrangePublic.IOListener mOListener = new OrangePublic.IOListener() {
        @Override
        public void onUpdated(OrangePublic.OrangeNamespace aNS) {
            // The namespace argument is ignored, so an update to any of the three namespaces
            // refreshes this adapter's own domain.
            PoplayerMgr.getInst().updateCacheConfigAsync(mConfigDomain);
        }

        @Override
        public List<OrangePublic.OrangeNamespace> getInterestedNamespace() {
            return Arrays.asList(
                    OrangePublic.OrangeNamespace.POPLAYER_PAGE,
                    OrangePublic.OrangeNamespace.POPLAYER_APP,
                    OrangePublic.OrangeNamespace.POPLAYER_VIEW
            );
        }
    };

    /**
     * Fixed in the constructor to one of the PopLayer Domain values, and used both for lookups and
     * in the log tag.
     */
    private final int mConfigDomain;

}
