// Stub: stand-in for the maker's UT analytics SDK (not served): the SDK's log prefix and dev log
// switch.
package com.ut.mini.internal.utprivate;

import com.ut.mini.UTAnalytics;

public class UTFunctionAdjuster {
    private static final UTFunctionAdjuster sInst = new UTFunctionAdjuster();
    private String mLogPrefix = "";
    private boolean mDevLog;

    public static UTFunctionAdjuster getInstance() {
        return sInst;
    }

    public synchronized void setLogPrefix(String prefix) {
        mLogPrefix = prefix == null ? "" : prefix;
    }

    public synchronized void turnOnDevLogMode() {
        mDevLog = true;
        UTAnalytics.getInstance().turnOnDebug();
    }
}
