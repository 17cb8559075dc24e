// Stub: small working replacement for the maker's downloader SDK (not served). Hands out the shared request queue.
package com.taobao.downloader.api;

import android.content.Context;

public class DLFactory {
    private static final DLFactory sInstance = new DLFactory();
    private final RequestQueue mQueue = new RequestQueue();
    private QueueConfig mConfig;

    public static DLFactory getInstance() {
        return sInstance;
    }

    public void init(Context context, QueueConfig config) {
        mConfig = config;
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }
}
