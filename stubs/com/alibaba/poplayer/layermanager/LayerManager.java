// Stub: stand-in for the maker's PopLayer SDK (not served): keeps the layer config its adapter serves under "layer_config"
// and reads it again on updateConfig.
package com.alibaba.poplayer.layermanager;

public class LayerManager {
    public static final String CONFIG_KEY = "layer_config";
    private static final LayerManager sInst = new LayerManager();

    private ILayerMgrAdapter mAdapter;
    private String mConfig;

    public static LayerManager instance() {
        return sInst;
    }

    public synchronized void init(ILayerMgrAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            adapter.initializeConfigContainer(this);
            adapter.addConfigObserver(this);
        }
        updateConfig();
    }

    public synchronized void updateConfig() {
        mConfig = mAdapter != null ? mAdapter.getConfigByKey(CONFIG_KEY) : null;
    }

    public synchronized String getConfig() {
        return mConfig;
    }
}
