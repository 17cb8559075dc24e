/*
 * Two static helpers: one converts dp to pixels, the other reads the status bar height from
 * platform resources.
 */
package com.yunos.tvhelper.ui.screenshot.guide;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measures for placing the guide.
 */
public class ScreenUtils {

    public static int dpToPx(Context ctx, int dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 and gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }

    /** Height of the system status bar in pixels; 0 when the platform gives none. */
    public static int getStatusBarHeight(Context ctx) {
        // Looked up by name because the resource belongs to the platform; an id of 0 means it was
        // not found.
        int resId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return (resId > 0) ? ctx.getResources().getDimensionPixelSize(resId) : 0;
    }
}
