/*
 * Process-wide singleton that forwards register, unregister and send calls to one support-library
 * LocalBroadcastManager, so every caller shares one set of receivers.
 */
package com.yunos.tv.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * In-process broadcasts, over the support library's LocalBroadcastManager.
 */
public class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;
    private final android.support.v4.content.LocalBroadcastManager mDelegate;

    private LocalBroadcastManager(Context context) {
        // The application context is used so the singleton never keeps an Activity alive. It also
        // means the context passed on later calls is ignored.
        mDelegate = android.support.v4.content.LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads calling this first still create only one instance.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context);
        }
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mDelegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mDelegate.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return mDelegate.sendBroadcast(intent);
    }
}
