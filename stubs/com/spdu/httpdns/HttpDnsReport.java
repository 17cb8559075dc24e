// Stub: reporting state of the older HTTP-DNS SDK (not served); OKHttpClientManager flips
// "reported" by reflection.
package com.spdu.httpdns;

public class HttpDnsReport {
    private static boolean reported = false;

    public static boolean isReported() {
        return reported;
    }
}
