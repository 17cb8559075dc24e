// Stub: stand-in for the maker's PopLayer debug console (not served): prints console lines to the log.
package com.alibaba.poplayerconsole;

import android.util.Log;

import com.alibaba.poplayer.utils.ConsoleLogger;

public class PopLayerConsole {
    public static void print(String msg, ConsoleLogger.Level level) {
        if (level == ConsoleLogger.Level.E) {
            Log.e("PopLayerConsole", String.valueOf(msg));
        } else {
            Log.i("PopLayerConsole", String.valueOf(msg));
        }
    }
}
