/*
 * Forwards to android.util.Log, gating debug and info output on a global flag; String.valueOf
 * turns a null message into the text null.
 */
package com.youku.raptor.foundation.utils;

/**
 * Raptor's log: debug and info lines only while DEBUG is on, warnings and errors always.
 */
public class Log {
    /**
     * Public, mutable and unsynchronized; it is read on every d or i call, so a change takes
     * effect on later calls.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        android.util.Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }
}
