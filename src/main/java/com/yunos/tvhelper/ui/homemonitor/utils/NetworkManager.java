/*
 * Process-wide singleton storing the last known connection state. init reads the state and
 * registers a receiver whose broadcasts call update, which reads again and tells listeners only on
 * a change. unInit unregisters and forgets all listeners, so they must register again after a
 * later init.
 */
package com.yunos.tvhelper.ui.homemonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's connectivity for the monitor screens: each listener hears when the network
 * comes or goes or changes kind. init registers for the system broadcast; unInit stops.
 */
public class NetworkManager {
    public interface INetworkListener {
        void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType);
    }

    private static final NetworkManager sInstance = new NetworkManager();

    /**
     * Copy-on-write, so listeners can unregister from inside onNetworkChanged while update is
     * iterating.
     */
    private final List<INetworkListener> mListeners = new CopyOnWriteArrayList<INetworkListener>();
    private Context mContext;
    private NetConnectionType mType = NetConnectionType.NONE;
    private boolean mConnected;

    /**
     * Every connectivity broadcast goes to update, which filters out broadcasts that do not change
     * the state.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public static NetworkManager instance() {
        return sInstance;
    }

    /**
     * Runs only once: a second call, or a null context, is ignored until unInit.
     */
    public synchronized void init(Context context) {
        if (mContext != null || context == null) {
            return;
        }
        // Keeps the application context so the receiver is not tied to an activity's lifetime.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reading before registering gives update a baseline, so a first broadcast that reports
        // the same state raises no callback.
        readState();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unInit() {
        if (mContext == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        mContext = null;
        // Listeners do not survive unInit and must register again after the next init.
        mListeners.clear();
    }

    public void registerStateChangedListener(INetworkListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterStateChangedListener(INetworkListener listener) {
        mListeners.remove(listener);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public NetConnectionType getType() {
        return mType;
    }

    /**
     * Any failure while querying ConnectivityManager counts as not connected, with type NONE.
     */
    private void readState() {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception ignored) {
        }
        mConnected = info != null && info.isConnected();
        // info is non-null here whenever mConnected is true, so getType is only called on a real
        // network.
        mType = mConnected ? NetConnectionType.fromNetworkType(info.getType()) : NetConnectionType.NONE;
    }

    /** Reads the state again and tells the listeners when it changed. */
    public void update() {
        // The previous state is captured and the new one read under the lock, then listeners are
        // called outside it. Example: Wi-Fi connected, then switching to mobile calls
        // onNetworkChanged(true, WIFI, MOBILE); losing the network calls it with (false, WIFI,
        // NONE).
        NetConnectionType last;
        boolean lastConnected;
        // Returns quietly before init or after unInit, so a late broadcast does nothing.
        synchronized (this) {
            if (mContext == null) {
                return;
            }
            last = mType;
            lastConnected = mConnected;
            readState();
        }
        // No callback when both connection and type are unchanged, such as a repeat broadcast for
        // the same Wi-Fi.
        if (last != mType || lastConnected != mConnected) {
            for (INetworkListener l : mListeners) {
                l.onNetworkChanged(mConnected, last, mType);
            }
        }
    }
}
