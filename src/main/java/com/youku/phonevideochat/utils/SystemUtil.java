/*
 * Each getter returns an android.os.Build field directly, with no caching or fallback.
 */
package com.youku.phonevideochat.utils;

import android.os.Build;

/** Facts about the phone. */
public class SystemUtil {
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
