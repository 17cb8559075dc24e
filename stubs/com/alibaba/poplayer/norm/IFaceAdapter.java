// Stub: stand-in for the maker's PopLayer SDK (not served): the host app's navigation and clock.
package com.alibaba.poplayer.norm;

import android.content.Context;

import com.alibaba.poplayer.PopLayer;

public interface IFaceAdapter {
    void registerNavPreprocessor(Context ctx, PopLayer popLayer);

    void registerTrackViewTypes(Context ctx, PopLayer popLayer);

    void navToUrl(Context ctx, String url);

    long getCurrentTimeStamp(Context ctx);
}
