/*
 * Reads debug switches and device facts. Every property read goes through get, getInt turns the
 * text into a number with a fallback, and the flag methods count a property as on only when it
 * parses to exactly 1.
 */
package com.yunos.tv.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * Debug switches and device facts read from system properties.
 */
public class SystemUtil {

    public static String get(String key) {
        return SystemProUtils.getSystemProperties(key);
    }

    /**
     * A missing or empty property gives def. Surrounding spaces are trimmed, so " 1 " reads as 1,
     * while text that is not a whole number, such as "on", also gives def.
     */
    public static int getInt(String key, int def) {
        String v = get(key);
        if (TextUtils.isEmpty(v)) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Debug mode of the app, switched on with the property debug.yingshi.debug=1. */
    public static boolean getDebug() {
        return getInt("debug.yingshi.debug", 0) == 1;
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static boolean isUtRealTimeTurnOn() {
        return getInt("debug.yingshi.ut_realtime", 0) == 1;
    }

    public static boolean isUTExposure() {
        return getInt("debug.yingshi.ut_exposure", 0) == 1;
    }

    /** Class and message of the throwable, without the stack. */
    public static String getSimpleMsgOfThrowable(Throwable t) {
        if (t == null) {
            return "";
        }
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }
}
