/*
 * Stand-in for WindVane's log helper (maker's SDK): android.util.Log behind a switch.
 */
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {
    private static boolean sEnabled;

    public static void setLogSwitcher(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean getLogStatus() {
        return sEnabled;
    }

    public static void v(String tag, String msg) {
        if (sEnabled) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sEnabled) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sEnabled) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
