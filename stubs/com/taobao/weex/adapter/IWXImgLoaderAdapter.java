/*
 * Stand-in for the Weex renderer's image loader adapter (maker's SDK, not served). Weex is a renderer and is not
 * rebuilt: pages are not run, a page shows its url and reports itself rendered.
 */
package com.taobao.weex.adapter;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {
    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
