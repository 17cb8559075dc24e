/*
 * Converts dp to pixels by the context's display density; the int form rounds the float result, so
 * 1.5 px becomes 2 and 1.4 px becomes 1.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion by the display metrics of a context.
 */
public class MetricsUtil {
    public static float dpToPixel(Context ctx, float dp) {
        AssertEx.logic(ctx != null);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /** Rounded to the nearest pixel. */
    public static int dpToPixel_int(Context ctx, float dp) {
        return Math.round(dpToPixel(ctx, dp));
    }
}
