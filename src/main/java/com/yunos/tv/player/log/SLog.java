/*
 * Debug logging that is switched on at run time by a system property.
 */
package com.yunos.tv.player.log;

import android.util.Log;

import com.yunos.tv.utils.SystemProUtils;

/**
 * The player's log, on when the property debug.ottsdk.log is 1.
 */
public class SLog {

    public static boolean isEnable() {
        // The property is read on every call, so changing it takes effect without a restart.
        return "1".equals(SystemProUtils.getSystemProperties("debug.ottsdk.log"));
    }

    public static void d(String tag, String msg) {
        if (isEnable()) {
            // String.valueOf makes a null msg log as "null" instead of failing inside Log.
            Log.d(tag, String.valueOf(msg));
        }
    }
}
