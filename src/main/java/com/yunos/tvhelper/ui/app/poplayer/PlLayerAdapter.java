/*
 * Supplies PopLayer's layer manager with configuration from the Orange POPLAYER_LAYER namespace
 * and reloads it when that namespace changes. The constructor publishes itself through a static
 * field so PoplayerMgr can reach it during teardown, and getInst asserts that an instance was
 * constructed. addConfigObserver registers the listener and closeObj unregisters it.
 */
package com.yunos.tvhelper.ui.app.poplayer;

import com.alibaba.poplayer.layermanager.ILayerMgrAdapter;
import com.alibaba.poplayer.layermanager.LayerManager;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Collections;
import java.util.List;

class PlLayerAdapter implements ILayerMgrAdapter {

    private String tag() {
        return LogEx.tag(this);
    }

    public static PlLayerAdapter getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    PlLayerAdapter() {
        // Each construction overwrites the static instance, so getInst returns the most recently
        // created adapter.
        mInst = this;
    }

    void closeObj() {
        LogEx.i(tag(), "hit");
        SupportApiBu.api().orange().unregisterOListenerIf(mOListener);
    }

    @Override
    public void initializeConfigContainer(LayerManager aLayerMgr) {
        LogEx.i(tag(), "hit");
    }

    @Override
    public void addConfigObserver(LayerManager aLayerMgr) {
        LogEx.i(tag(), "hit");
        SupportApiBu.api().orange().registerOListener(mOListener);
    }

    @Override
    public String getConfigByKey(String aKey) {
        LogEx.i(tag(), "hit, key: " + aKey);
        return PlOrange.poplayer_layer().cfgs.get(aKey);
    }

    private OrangePublic.IOListener mOListener = new OrangePublic.IOListener() {
        @Override
        public void onUpdated(OrangePublic.OrangeNamespace aNS) {
            // Only updates to POPLAYER_LAYER make the layer manager reload, which matches the
            // single namespace declared below.
            if (OrangePublic.OrangeNamespace.POPLAYER_LAYER == aNS) {
                LayerManager.instance().updateConfig();
            }
        }

        @Override
        public List<OrangePublic.OrangeNamespace> getInterestedNamespace() {
            return Collections.singletonList(OrangePublic.OrangeNamespace.POPLAYER_LAYER);
        }
    };

    /**
     * Never reset to null, so getInst still returns the instance after closeObj.
     */
    private static PlLayerAdapter mInst;

}
