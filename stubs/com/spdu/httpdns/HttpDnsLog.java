// Stub: log switch of the older HTTP-DNS SDK (not served).
package com.spdu.httpdns;

public class HttpDnsLog {
    private static boolean sEnabled;

    public static void enableLog(boolean enable) {
        sEnabled = enable;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }
}
