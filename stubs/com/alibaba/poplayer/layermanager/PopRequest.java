// Stub: stand-in for the maker's PopLayer SDK (not served): one request to show a layer.
package com.alibaba.poplayer.layermanager;

public class PopRequest {
    private final int mDomain;

    public PopRequest(int domain) {
        mDomain = domain;
    }

    public int getDomain() {
        return mDomain;
    }
}
