// Stub: stand-in for the maker's PopLayer SDK (not served). It is a layer engine and is not rebuilt: setup hands
// each adapter its start calls and reads every domain's "poplayer_config" into a cache, which
// updateCacheConfigAsync refreshes on the main thread. No layer is ever shown, so the popped,
// displayed and dismissed hooks are only called by the host.
package com.alibaba.poplayer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.poplayer.factory.view.base.PopLayerBaseView;
import com.alibaba.poplayer.layermanager.ILayerMgrAdapter;
import com.alibaba.poplayer.layermanager.LayerManager;
import com.alibaba.poplayer.norm.IConfigAdapter;
import com.alibaba.poplayer.norm.IFaceAdapter;
import com.alibaba.poplayer.norm.ILogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopLayer {
    public static final String CONFIG_KEY = "poplayer_config";

    protected final IFaceAdapter mFaceAdapter;
    protected final Map<Integer, IConfigAdapter> mConfigContainers = new HashMap<>();
    private final ILayerMgrAdapter mLayerMgrAdapter;
    private final Map<Integer, String> mCachedConfigs = new HashMap<>();
    private final List<Class<?>> mViewTypes = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ILogAdapter mLogAdapter;
    private Application mApp;

    public PopLayer(IFaceAdapter faceAdapter, IConfigAdapter pageCfg, IConfigAdapter appCfg,
                    IConfigAdapter viewCfg, ILayerMgrAdapter layerMgrAdapter) {
        mFaceAdapter = faceAdapter;
        mConfigContainers.put(Domain.PAGE, pageCfg);
        mConfigContainers.put(Domain.APP, appCfg);
        mConfigContainers.put(Domain.VIEW, viewCfg);
        mLayerMgrAdapter = layerMgrAdapter;
    }

    public void setup(Application app) {
        mApp = app;
        mFaceAdapter.registerNavPreprocessor(app, this);
        mFaceAdapter.registerTrackViewTypes(app, this);
        for (Map.Entry<Integer, IConfigAdapter> e : mConfigContainers.entrySet()) {
            e.getValue().initializeConfigContainer(app, this);
            e.getValue().addConfigObserver(app, this);
            updateCacheConfig(e.getKey());
        }
        LayerManager.instance().init(mLayerMgrAdapter);
    }

    public void registerLogAdapter(ILogAdapter logAdapter) {
        mLogAdapter = logAdapter;
    }

    public void registerViewType(Class<?> viewType) {
        if (viewType != null && !mViewTypes.contains(viewType)) {
            mViewTypes.add(viewType);
        }
    }

    public void updateCacheConfigAsync(final int domain) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateCacheConfig(domain);
            }
        });
    }

    public String getCachedConfig(int domain) {
        return mCachedConfigs.get(domain);
    }

    private void updateCacheConfig(int domain) {
        IConfigAdapter adapter = mConfigContainers.get(domain);
        if (adapter == null || mApp == null) {
            return;
        }
        String cfg = adapter.getConfigItemByKey(mApp, CONFIG_KEY);
        mCachedConfigs.put(domain, cfg);
        if (mLogAdapter != null) {
            mLogAdapter.Logi("config of %s updated: %s", Domain.toString(domain), cfg);
        }
    }

    public void onPopped(int domain, Context ctx, View view) {
    }

    protected void onDisplayed(Context ctx, PopLayerBaseView view) {
    }

    protected void onDismissed(Context ctx, PopLayerBaseView view) {
    }
}
