// Stub: the maker's video preloading SDK (not served): preload requests are remembered, nothing is
// fetched.
package com.aliott.shuttle.data;

import android.content.Context;

public class ShuttlePreload {
    private static final ShuttlePreload sInstance = new ShuttlePreload();
    private String mLastRequest;

    public static ShuttlePreload getInstance() {
        return sInstance;
    }

    public void startPreloadHis(Context context, String type, Object info, String extra) {
        mLastRequest = type + ":" + extra;
    }

    public String getLastRequest() {
        return mLastRequest;
    }
}
