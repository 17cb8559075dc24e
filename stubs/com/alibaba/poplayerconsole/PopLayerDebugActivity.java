// Stub: stand-in for the maker's PopLayer debug console (not served): whether debugging was started.
package com.alibaba.poplayerconsole;

public class PopLayerDebugActivity {
    private static volatile boolean sStartDebug;

    public static boolean isStartDebug() {
        return sStartDebug;
    }

    public static void setStartDebug(boolean start) {
        sStartDebug = start;
    }
}
