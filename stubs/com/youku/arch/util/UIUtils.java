/*
 * Stand-in for Youku arch's UI helper (maker's library, not served).
 */
package com.youku.arch.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {
    /**
     * The screen's real width in pixels.
     */
    public static int getScreenRealWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
