/*
 * Tracks connectivity for the whole app. init registers one broadcast receiver on the application
 * context; each connectivity broadcast passes a freshly queried state to onConnectivityChanged,
 * which swaps the stored flag and fans the new and previous values out to the registered
 * listeners. Listeners hear nothing until init has run. unInit unregisters the receiver but keeps
 * the context, so live queries still work afterwards.
 */
package com.yunos.tv.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the network and tells listeners when connectivity comes or goes.
 */
public class NetworkManager {
    private static final NetworkManager sInstance = new NetworkManager();

    public interface INetworkListener {
        /**
         * Called for every connectivity broadcast, so connected may equal connectedLast when a
         * broadcast does not change the state.
         */
        void onNetworkChanged(boolean connected, boolean connectedLast);
    }

    private final List<INetworkListener> mListeners = new ArrayList<INetworkListener>();
    private Context mAppContext;
    /**
     * Last known state: seeded by init and updated by each broadcast; isNetworkConnected reads it
     * only while no context is set.
     */
    private boolean mConnected;
    private BroadcastReceiver mReceiver;

    public static NetworkManager instance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // A second init is ignored while a receiver is registered; after unInit, a new call
        // registers again.
        if (context == null || mReceiver != null) {
            return;
        }
        // Holding the application context rather than the caller's avoids keeping an activity
        // alive.
        mAppContext = context.getApplicationContext();
        mConnected = isConnected(mAppContext);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Re-queries ConnectivityManager instead of reading the intent's extras, so the
                // value is the state at delivery time.
                onConnectivityChanged(isConnected(c));
            }
        };
        mAppContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unInit() {
        if (mReceiver != null && mAppContext != null) {
            mAppContext.unregisterReceiver(mReceiver);
        }
        // Cleared even when no context was set, so a later init can register again.
        mReceiver = null;
    }

    public Context getApplicationContext() {
        return mAppContext;
    }

    public boolean isNetworkConnected() {
        // Before init this returns false, the initial value of mConnected.
        return mAppContext != null ? isConnected(mAppContext) : mConnected;
    }

    public synchronized void registerStateChangedListener(INetworkListener l) {
        // Duplicates are ignored, so a listener is called once per broadcast however often it
        // registers.
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public synchronized void unregisterStateChangedListener(INetworkListener l) {
        mListeners.remove(l);
    }

    void onConnectivityChanged(boolean connected) {
        List<INetworkListener> copy;
        boolean last;
        synchronized (this) {
            last = mConnected;
            mConnected = connected;
            // Copying under the lock lets listeners run outside it and register or unregister
            // during the callback without a ConcurrentModificationException.
            copy = new ArrayList<INetworkListener>(mListeners);
        }
        for (INetworkListener l : copy) {
            l.onNetworkChanged(connected, last);
        }
    }

    private static boolean isConnected(Context context) {
        // Offline is any case in which getNetworkType returns -1.
        return getNetworkType(context) != -1;
    }

    /** ConnectivityManager's type of the connected network (TYPE_WIFI is 1), -1 when offline. */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        // A missing connectivity service and no active network both count as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
