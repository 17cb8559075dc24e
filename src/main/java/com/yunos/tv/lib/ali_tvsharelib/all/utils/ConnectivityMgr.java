/*
 * Keeps the current network type for the process. It reads the type once at creation, then again
 * on each connectivity broadcast, and posts a change to the listeners on the main thread only when
 * the type really differs. Separately, getIPAddress and getMacAddress find an up, non-loopback
 * interface whose name starts with a prefix of the given type and read its addresses.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Tracks the active network and tells registered listeners, on the main thread, when its type
 * changes. A listener gets the current type once while it registers.
 */
public class ConnectivityMgr {
    private static final String TAG = "ConnectivityMgr";

    /** The ordinal is sent between devices, so constants are only ever appended. */
    public enum ConnectivityType {
        /**
         * No names, so matchNi never matches; getIPAddress and getMacAddress reject NONE.
         */
        NONE(null),
        ETHERNET(new String[]{"eth"}),
        WIFI(new String[]{"wlan"}),
        PPPOE(new String[]{"ppp"}),
        MOBILE(new String[]{"rmnet", "ccmni", "pdp", "wwan"});

        private final String[] mNiNames;

        ConnectivityType(String[] niNames) {
            mNiNames = niNames;
        }

        /**
         * A prefix match: "wlan0" matches WIFI and "rmnet_data0" matches MOBILE.
         */
        private boolean matchNi(NetworkInterface ni) {
            if (mNiNames != null) {
                for (String name : mNiNames) {
                    if (ni.getName().startsWith(name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public interface IConnectivityListener {
        void onConnectivityChanged(ConnectivityType type);
    }

    private static ConnectivityMgr mInst;

    public static ConnectivityMgr getInst() {
        if (mInst == null) {
            synchronized (ConnectivityMgr.class) {
                if (mInst == null) {
                    // The context comes from SharelibCtx, so it must be set before the first call,
                    // for example through LogEx.init.
                    mInst = new ConnectivityMgr(SharelibCtx.ctx());
                }
            }
        }
        return mInst;
    }

    private final Context mCtx;
    private final ConnectivityManager mCm;
    /**
     * Bound to the main looper, so listeners hear changes on the main thread whichever thread saw
     * the broadcast.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<IConnectivityListener> mListeners = new LinkedList<>();
    private ConnectivityType mCurType;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityMaybeChanged();
        }
    };

    private ConnectivityMgr(Context ctx) {
        mCtx = ctx;
        mCm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state is read before the receiver is registered, so getCurrentConnectivity has a
        // value from the start.
        mCurType = readConnectivity();
        LogEx.i(TAG, "initial connectivity: " + mCurType);
        mCtx.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public ConnectivityType getCurrentConnectivity() {
        return mCurType;
    }

    public boolean haveConnectivty() {
        return ConnectivityType.NONE != mCurType;
    }

    public void registerConnectivityListener(IConnectivityListener listener) {
        AssertEx.logic(listener != null);
        // Registering the same listener twice throws.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
        // Called directly on the registering thread, not posted, so the listener has the current
        // type before this returns.
        listener.onConnectivityChanged(mCurType);
    }

    public void unregisterConnectivityListenerIf(IConnectivityListener listener) {
        AssertEx.logic(listener != null);
        // Removing a listener that is not registered does nothing.
        mListeners.remove(listener);
    }

    /** The first IPv4 address of an up interface of that type, or null. */
    public String getIPAddress(ConnectivityType type) {
        AssertEx.logic(ConnectivityType.NONE != type);
        NetworkInterface ni = findNi(type);
        if (ni != null) {
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                // Skips loopback and link-local addresses and anything that is not IPv4, so an
                // interface with only IPv6 addresses gives null.
                if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()
                        && StrUtil.isIPv4Address(addr.getHostAddress())) {
                    return addr.getHostAddress();
                }
            }
        }
        return null;
    }

    /** The hardware address of an up interface of that type as "aa:bb:cc:dd:ee:ff", or null. */
    public String getMacAddress(ConnectivityType type) {
        AssertEx.logic(ConnectivityType.NONE != type);
        NetworkInterface ni = findNi(type);
        byte[] hw = null;
        try {
            hw = (ni != null) ? ni.getHardwareAddress() : null;
        } catch (SocketException e) {
            LogEx.w(TAG, "get mac failed: " + e.toString());
        }
        if (hw == null || hw.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String hex = StrUtil.hex2String(hw);
        // Splits the hex string into two-character groups joined by colons, so 12 characters
        // become 17.
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    private NetworkInterface findNi(ConnectivityType type) {
        try {
            java.util.Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            if (all == null) {
                return null;
            }
            for (NetworkInterface ni : Collections.list(all)) {
                // The first match in enumeration order wins, so with eth0 and eth1 both up,
                // ETHERNET reports whichever comes first.
                if (ni.isUp() && !ni.isLoopback() && type.matchNi(ni)) {
                    return ni;
                }
            }
        } catch (SocketException e) {
            LogEx.w(TAG, "list interfaces failed: " + e.toString());
        }
        return null;
    }

    private ConnectivityType readConnectivity() {
        NetworkInfo ni = (mCm != null) ? mCm.getActiveNetworkInfo() : null;
        // No active network, or one that is not connected, counts as NONE.
        if (ni == null || !ni.isConnected()) {
            return ConnectivityType.NONE;
        }
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectivityType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectivityType.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return ConnectivityType.MOBILE;
            default:
                // vendor types such as PPPoE have no public constant
                return "PPPOE".equalsIgnoreCase(ni.getTypeName()) ? ConnectivityType.PPPOE : ConnectivityType.NONE;
        }
    }

    private void onConnectivityMaybeChanged() {
        ConnectivityType type = readConnectivity();
        // Broadcasts can repeat the same state; only a real change is logged and posted.
        if (type == mCurType) {
            return;
        }
        LogEx.i(TAG, "connectivity changed: " + mCurType + " -> " + type);
        mCurType = type;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating over a copy lets a listener unregister itself inside its callback.
                for (Object obj : mListeners.toArray()) {
                    ((IConnectivityListener) obj).onConnectivityChanged(type);
                }
            }
        });
    }
}
