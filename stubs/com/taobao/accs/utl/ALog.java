/*
 * Stand-in for the ACCS push channel (the maker's SDK, not served): an in-process channel. Data
 * sent down the channel for a service id (ACCSClient.deliverData) is handed to the service class
 * that the bound app names for that id, as a TaoBaseService.onData call, like the real channel.
 */
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {
    private static boolean sPrint;

    public static void setUseTlog(boolean use) {
    }

    public static void setPrintLog(boolean print) {
        sPrint = print;
    }

    public static void d(String tag, String msg, Object... kv) {
        if (sPrint) Log.d(tag, msg);
    }

    public static void i(String tag, String msg, Object... kv) {
        if (sPrint) Log.i(tag, msg);
    }

    public static void w(String tag, String msg, Object... kv) {
        if (sPrint) Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Object... kv) {
        Log.e(tag, msg);
    }
}
