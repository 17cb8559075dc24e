/*
 * Handles PopLayer's view-type and navigation hooks. registerTrackViewTypes makes PopLayerWebView
 * available as a layer view. navToUrl sends common web URLs to the in-app browser and anything
 * else to an ACTION_VIEW intent, and records a load event only when the open succeeded.
 */
package com.yunos.tvhelper.ui.app.poplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.util.WVUrlUtil;

import com.alibaba.poplayer.PopLayer;
import com.alibaba.poplayer.norm.IFaceAdapter;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.poplayer.h5.PopLayerWebView;
import com.yunos.tvhelper.ui.app.ut.AppUt;

class PlFaceAdapter implements IFaceAdapter {

    private String tag() {
        return LogEx.tag(this);
    }

    PlFaceAdapter() {
    }

    void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    public void registerNavPreprocessor(Context aCtx, PopLayer aPopLayer) {
        LogEx.i(tag(), "hit");
    }

    @Override
    public void registerTrackViewTypes(Context aCtx, PopLayer aPopLayer) {
        LogEx.i(tag(), "hit");
        aPopLayer.registerViewType(PopLayerWebView.class);
    }

    @Override
    public void navToUrl(Context aCtx, String aUrl) {
        LogEx.i(tag(), "hit, url: " + aUrl);

        // Cleared for an empty URL, a null Uri or a missing handler activity. While it stays true,
        // a load event is committed at the end.
        boolean ok = true;

        if (!StrUtil.isValidStr(aUrl)) {
            ok = false;
        } else if (WVUrlUtil.isCommonUrl(aUrl)) {
            // The context is cast to Activity here, so for common web URLs the caller must pass an
            // Activity.
            UiApiBu.h5().openBrowser((Activity) aCtx,
                    new UiH5Public.UiH5Opt(aUrl).setForceClose());
        } else {
            final Uri uri = Uri.parse(aUrl);
            if (null == uri) {
                ok = false;
            } else {
                try {
                    aCtx.startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                    // This runs only if startActivity did not throw, so an unhandled scheme
                    // records no open-uri event.
                    AppUt.commitOpenUri(uri, "poplayer");
                } catch (ActivityNotFoundException e) {
                    LogEx.e(tag(), "open failed " + aUrl + ": " + e.toString());
                    ok = false;
                }
            }
        }

        // For example, a web URL opened in the browser is logged as loaded, while a custom-scheme
        // URL with no handler only produces the error log.
        if (ok) {
            AppUt.commitLoadUrl(aUrl, "poplayer");
        }
    }

    @Override
    public long getCurrentTimeStamp(Context aCtx) {
        return System.currentTimeMillis();
    }

}
