/*
 * Wraps android.util.Log; String.valueOf turns a null message into the text "null" before logging.
 */
package com.draralor.utils;

import android.util.Log;

/**
 * Log helper: lines go to the Android log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
