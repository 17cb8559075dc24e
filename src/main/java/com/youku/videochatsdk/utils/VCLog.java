/*
 * Wraps android.util.Log so every tag gets the VC- prefix and a null message prints as "null"
 * instead of failing. Debug and verbose output depends on one switch, which setEnableDumpLogcat
 * sets and isEnable reads.
 */
package com.youku.videochatsdk.utils;

import android.util.Log;

/**
 * Log of the video chat part. Debug and verbose lines are written only while dumping to logcat
 * is on (VCAliRtcConfig turns it on for debug builds); info, warnings and errors always are.
 */
public class VCLog {
    private static final String PREFIX = "VC-";
    /**
     * Volatile so that turning it on or off on one thread takes effect for logging on every other
     * thread; it starts off.
     */
    private static volatile boolean sEnableDumpLogcat = false;

    public static void setEnableDumpLogcat(boolean enable) {
        sEnableDumpLogcat = enable;
    }

    public static boolean isEnable() {
        return sEnableDumpLogcat;
    }

    public static void v(String tag, String msg) {
        if (sEnableDumpLogcat) {
            Log.v(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        // Checked on every call, but the caller has already built the message string, so turning
        // output off saves only the write.
        if (sEnableDumpLogcat) {
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        // Uses the fixed tag VC-VideoChat for callers that have no tag of their own.
        Log.e(PREFIX + "VideoChat", String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sEnableDumpLogcat) {
            Log.v(PREFIX + tag, String.valueOf(msg), tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sEnableDumpLogcat) {
            Log.d(PREFIX + tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }
}
