// Stub: stand-in for the maker's PopLayer SDK (not served): serves one domain's config.
package com.alibaba.poplayer.norm;

import android.content.Context;

import com.alibaba.poplayer.PopLayer;

public interface IConfigAdapter {
    void initializeConfigContainer(Context ctx, PopLayer popLayer);

    void addConfigObserver(Context ctx, PopLayer popLayer);

    String getConfigItemByKey(Context ctx, String key);
}
