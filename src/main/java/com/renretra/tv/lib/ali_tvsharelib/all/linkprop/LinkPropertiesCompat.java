/*
 * Finds the IPv4 default gateway of a connected network of one ConnectivityType and wraps it in an
 * immutable object. From API 21 it walks every network ConnectivityManager reports and takes the
 * first connected one of the asked type. It then scans that network's routes for a default route
 * with an IPv4 gateway. Below API 21 only Wi-Fi is handled, and the gateway comes from the Wi-Fi
 * DHCP info as a packed int. SharelibCtx must be set before create is called.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.linkprop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The link properties of a connected network type, on every API level: from LinkProperties from
 * API 21 on, from the Wi-Fi DHCP info before.
 */
public class LinkPropertiesCompat {
    private static final String TAG = "LinkPropertiesCompat";

    private final InetAddress mGateway;

    private LinkPropertiesCompat(InetAddress gateway) {
        mGateway = gateway;
    }

    /** The IPv4 default gateway, or null. */
    public InetAddress getGateway() {
        return mGateway;
    }

    /** null when no network of that type is connected. */
    public static LinkPropertiesCompat create(ConnectivityMgr.ConnectivityType type) {
        Context ctx = SharelibCtx.ctx();
        if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            // Only the first connected network of the type is used, even when several match.
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo ni = cm.getNetworkInfo(network);
                if (ni == null || !ni.isConnected() || !isType(ni.getType(), type)) {
                    continue;
                }
                LinkProperties lp = cm.getLinkProperties(network);
                InetAddress gateway = null;
                if (lp != null) {
                    for (RouteInfo route : lp.getRoutes()) {
                        // IPv6 default routes are skipped. A network routed only over IPv6
                        // therefore yields a non-null object whose gateway is null.
                        if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
                            gateway = route.getGateway();
                            break;
                        }
                    }
                }
                // Returned even when lp is null or no route matched, so a connected network always
                // gives an object here.
                return new LinkPropertiesCompat(gateway);
            }
            return null;
        }
        // Below API 21 Ethernet and mobile always answer null.
        if (ConnectivityMgr.ConnectivityType.WIFI != type) {
            return null;
        }
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = (wm != null) ? wm.getDhcpInfo() : null;
        // A zero gateway is treated as no gateway, the same as missing DHCP info.
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        int gw = dhcp.gateway; // little-endian
        // The int holds the address low byte first; for example 0x0101A8C0 becomes the bytes C0 A8
        // 01 01, read as 192.168.1.1.
        byte[] addr = {(byte) gw, (byte) (gw >> 8), (byte) (gw >> 16), (byte) (gw >> 24)};
        try {
            return new LinkPropertiesCompat(InetAddress.getByAddress(addr));
        } catch (UnknownHostException e) {
            LogEx.w(TAG, "bad gateway: " + e.toString());
            return null;
        }
    }

    /**
     * Maps the library's type to the platform's network type constant; any type not listed never
     * matches.
     */
    private static boolean isType(int sdkType, ConnectivityMgr.ConnectivityType type) {
        switch (type) {
            case WIFI:
                return ConnectivityManager.TYPE_WIFI == sdkType;
            case ETHERNET:
                return ConnectivityManager.TYPE_ETHERNET == sdkType;
            case MOBILE:
                return ConnectivityManager.TYPE_MOBILE == sdkType;
            default:
                return false;
        }
    }
}
