// Stub: the maker's persistent log (not served): lines go to the Android log.
package com.taobao.tao.log;

import android.util.Log;

public class TLog {
    public static void loge(String module, String msg) {
        Log.e(module, String.valueOf(msg));
    }

    public static void logd(String module, String msg) {
        Log.d(module, String.valueOf(msg));
    }
}
