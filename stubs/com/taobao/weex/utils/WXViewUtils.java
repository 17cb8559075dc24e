/*
 * Stand-in for the Weex renderer's view utils (maker's SDK, not served). Weex is a renderer and is not
 * rebuilt: pages are not run, a page shows its url and reports itself rendered.
 */
package com.taobao.weex.utils;

import android.content.res.Resources;

public class WXViewUtils {
    /** Weex lays pages out 750 units wide. */
    public static final int DEFAULT_WIDTH = 750;

    public static float getWeexPxByReal(float realPx) {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (screenWidth <= 0) {
            return realPx;
        }
        return realPx * DEFAULT_WIDTH / screenWidth;
    }
}
