/*
 * Splits long debug messages into pieces of at most 3000 characters, each logged under the same
 * tag.
 */
package com.yunos.tv.common.utils;

import android.util.Log;

/**
 * Logs a message longer than logcat keeps in one line as consecutive chunks.
 */
public class LongLog {
    private static final int CHUNK = 3000;

    public static void d(String tag, String msg) {
        if (msg == null) {
            Log.d(tag, "null");
            return;
        }
        // A 7000-character message logs as pieces of 3000, 3000 and 1000 characters; an empty one
        // logs nothing.
        for (int i = 0; i < msg.length(); i += CHUNK) {
            Log.d(tag, msg.substring(i, Math.min(msg.length(), i + CHUNK)));
        }
    }
}
