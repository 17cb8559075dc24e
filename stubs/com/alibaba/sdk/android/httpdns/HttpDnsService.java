// Stub: the maker's HTTP-DNS client (not served). With no HTTP-DNS server it resolves nothing, so
// callers fall back to the system resolver.
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public class HttpDnsService {
    private boolean mLogEnabled;
    private ArrayList<String> mPreResolveHosts = new ArrayList<String>();

    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        mPreResolveHosts = hosts == null ? new ArrayList<String>() : hosts;
    }

    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    public void setCachedIPEnabled(boolean enable) {
    }

    public String[] getIpsByHostAsync(String host) {
        return new String[0];
    }
}
