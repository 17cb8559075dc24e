// Stub: stand-in for the maker's PopLayer SDK (not served): serves the layer manager's config.
package com.alibaba.poplayer.layermanager;

public interface ILayerMgrAdapter {
    void initializeConfigContainer(LayerManager layerMgr);

    void addConfigObserver(LayerManager layerMgr);

    String getConfigByKey(String key);
}
