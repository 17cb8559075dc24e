/*
 * Rewrites the app's display metrics so the screen width spans 1280 density-independent pixels
 * with font scale forced to 1, and keeps a cached height-based 720/1080 check.
 */
package com.yunos.tv.dmode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

public final class UpdateDensity {
    private static final String TAG = "UpdateDensity";

    /**
     * Tri-state cache: -1 unknown, then 0 or 1 from the first context passed to is1080p, never
     * refreshed.
     */
    private static int IS_1080P = -1;

    /**
     * 获取设备Screen值(sw:720/sw:1080)
     */
    private static String getSWValue(Context context) {
        // Decided by pixel height alone: 1080 or more gives "sw1080", anything less "sw720".
        int height = context.getResources().getDisplayMetrics().heightPixels;
        boolean is1080p = height >= 1080;
        return is1080p ? "sw1080" : "sw720";
    }

    private static boolean is1080p(Context context) {
        if (IS_1080P < 0) {
            boolean is1080p = "sw1080".equals(getSWValue(context));
            IS_1080P = is1080p ? 1 : 0;
        }
        return IS_1080P == 1;
    }

    public static void updateDensity(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "updateDensity before " + dm + " and Configuration " + configuration);
        }

        // scale relative to a 1280px-wide design
        float density = dm.widthPixels / 1280f;
        // Example: 1920 px wide gives density 1.5 and densityDpi 240; the cast truncates, so 1366
        // px gives 1.0671875 and 170.
        int densityDpi = (int) (160 * density);
        dm.density = density;
        // With scaledDensity equal to density and fontScale 1, sp and dp scale identically
        // whatever the user's font setting.
        dm.scaledDensity = density;
        dm.densityDpi = densityDpi;
        // Configuration.densityDpi exists only from API 17, so older devices get just the
        // DisplayMetrics change.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.densityDpi = densityDpi;
        }
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, dm);
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "updateDensity after " + dm + " and Configuration " + configuration);
        }
    }
}
