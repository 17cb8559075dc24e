// Stub: stand-in for the maker's UT analytics SDK (not served): real-time debug turns the
// tracker's logging on and keeps the debug headers (there is no debug server here).
package com.ut.mini.internal;

import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UTTeamWork {
    private static final UTTeamWork sInst = new UTTeamWork();
    private final Map<String, String> mDebugHeaders = new HashMap<>();

    public static UTTeamWork getInstance() {
        return sInst;
    }

    public synchronized void turnOnRealTimeDebug(Map<String, String> headers) {
        if (headers != null) {
            mDebugHeaders.putAll(headers);
        }
        UTAnalytics.getInstance().turnOnDebug();
    }
}
