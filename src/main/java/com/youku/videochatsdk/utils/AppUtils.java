/*
 * Every method falls back to empty strings or zero when VCAliRtcConfig has no context yet, so
 * callers never receive null and never see an exception.
 */
package com.youku.videochatsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

/** Facts about this app and the device's screen, from the context VCAliRtcConfig keeps. */
public class AppUtils {

    public static class AppInfo {
        public String appName = "";
        public String pkgName = "";
        public String versionName = "";
        public int versionCode;
    }

    public static AppInfo getAppInfo() {
        // Fields start as empty strings and 0, and that is what callers get back when there is no
        // context.
        AppInfo info = new AppInfo();
        Context ctx = VCAliRtcConfig.getApplicationContext();
        if (ctx == null) {
            return info;
        }
        // Fields are filled one by one, so a failure part-way still returns those set before it,
        // such as pkgName without versionName.
        try {
            info.pkgName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(info.pkgName, 0);
            info.versionName = pi.versionName == null ? "" : pi.versionName;
            info.versionCode = pi.versionCode;
            CharSequence label = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
            info.appName = label == null ? "" : label.toString();
        } catch (Exception e) {
            VCLog.e("AppUtils", "getAppInfo failed: " + e);
        }
        return info;
    }

    private static DisplayMetrics metrics() {
        Context ctx = VCAliRtcConfig.getApplicationContext();
        // Null when there is no context; the getters below turn that into 0 pixels.
        return ctx == null ? null : ctx.getResources().getDisplayMetrics();
    }

    public static int getDeviceWidth() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.widthPixels;
    }

    public static int getDeviceHeight() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.heightPixels;
    }
}
