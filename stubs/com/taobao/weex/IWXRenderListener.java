/*
 * Stand-in for the Weex renderer's render listener (maker's SDK, not served). Weex is a renderer and is not
 * rebuilt: pages are not run, a page shows its url and reports itself rendered.
 */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
