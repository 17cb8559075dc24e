// Stub: the older HTTP-DNS SDK (not served). With no HTTP-DNS server it resolves nothing (null),
// so callers fall back to the system resolver.
package com.spdu.httpdns;

import android.content.Context;

import java.util.ArrayList;

public class HttpDns {
    private static final HttpDns sInstance = new HttpDns();
    private static boolean sPersistence;
    private ArrayList<String> mHosts = new ArrayList<String>();
    private Context mContext;

    public static HttpDns getInstance() {
        return sInstance;
    }

    public static void turnOnPersistenceStorage() {
        sPersistence = true;
    }

    public void enableHttpdnsLog(boolean enable) {
        HttpDnsLog.enableLog(enable);
    }

    public void setHosts(ArrayList<String> hosts) {
        mHosts = hosts == null ? new ArrayList<String>() : hosts;
    }

    public void setHttpDnsContext(Context context) {
        mContext = context;
    }

    public String getIpByHttpDns(String host) {
        return null;
    }
}
