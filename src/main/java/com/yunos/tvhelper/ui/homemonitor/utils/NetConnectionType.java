/*
 * Simple network categories; NetworkManager stores NONE while disconnected and otherwise uses
 * fromNetworkType.
 */
package com.yunos.tvhelper.ui.homemonitor.utils;

/**
 * The kind of network the phone is on.
 */
public enum NetConnectionType {
    NONE,
    WIFI,
    MOBILE,
    ETHERNET,
    OTHER;

    /**
     * Never returns NONE: an unknown type such as Bluetooth tethering maps to OTHER.
     */
    public static NetConnectionType fromNetworkType(int type) {
        switch (type) {
            case android.net.ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case android.net.ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case android.net.ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            default:
                return OTHER;
        }
    }
}
