/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.hpplaylink.util.HpplayLog from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.hpplaylink.util;

import android.util.Log;

public class HpplayLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
