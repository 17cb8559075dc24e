// Stub: base of the maker's launch-timing records (not served): times in uptime milliseconds.
package com.youku.ott.perf;

import android.os.SystemClock;

public class LaunchStatics {
    protected long currentTime() {
        return SystemClock.uptimeMillis();
    }
}
