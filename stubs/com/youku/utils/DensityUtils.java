// Stub: density helper of the maker's utils (not served).
package com.youku.utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, int dp) {
        if (context == null) {
            return dp;
        }
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
