// Stub: stand-in for the maker's TBS statistic SDK (not served): its debug log.
package com.taobao.statistic.core;

import android.util.Log;

public class UTLog {
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Levels 1 to 5 are v, d, i, w and e; nothing is printed unless debug is on.
     */
    public static void log(int level, String tag, String msg) {
        if (!sDebug || msg == null) {
            return;
        }
        switch (level) {
            case 1: Log.v(tag, msg); break;
            case 2: Log.d(tag, msg); break;
            case 3: Log.i(tag, msg); break;
            case 4: Log.w(tag, msg); break;
            default: Log.e(tag, msg); break;
        }
    }
}
