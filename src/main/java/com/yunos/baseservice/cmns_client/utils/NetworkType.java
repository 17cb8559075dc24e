/*
 * Classifies the device's active network into one of the label strings declared here.
 * getActiveNetworkType reads the active NetworkInfo from ConnectivityManager and maps mobile
 * connections by telephony subtype and all other connections by connectivity type. It falls back
 * to UNKNOWN whenever a step yields nothing it recognizes.
 */
package com.yunos.baseservice.cmns_client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yunos.baseservice.cmns_client.client.LoginStatus;

public class NetworkType {

    /**
     * Logs under the same tag as LoginStatus, so messages from these utilities appear alongside
     * the client's own.
     */
    public static final String TAG = LoginStatus.TAG;
    public static final String WIFI = "WIFI";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String CDMA_1XRTT = "CDMA-1xRTT";
    public static final String CDMA_EVDO_REV_A = "CDMA-EVDO REV.A";
    public static final String GPRS = "GPRS";
    public static final String EDGE = "EDGE";
    public static final String UMTS = "UMTS";
    public static final String HSDPA = "HSDPA";
    public static final String HSUPA = "HSUPA";
    public static final String HSPA = "HSPA+";
    public static final String WIMAX = "WIMAX";
    public static final String ETHERNET = "ETHERNET";

    /**
     * Returns UNKNOWN unless there is an active network that is available and in the CONNECTED
     * state; a network that is still CONNECTING yields UNKNOWN even though it is the active one.
     */
    public static String getActiveNetworkType(Context context) {
        String iNetworkType = NetworkType.UNKNOWN;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null || !info.isAvailable()) {
                    // return default network type
                    return iNetworkType;
                }
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    // Mobile connections are classified by subtype rather than type, and two
                    // subtypes map onto each CDMA label. Any subtype not listed here, such as
                    // NETWORK_TYPE_LTE, leaves the result at UNKNOWN.
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        int subType = info.getSubtype();
                        switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            iNetworkType = CDMA_1XRTT;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            iNetworkType = EDGE;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            iNetworkType = CDMA_EVDO_REV_A;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            iNetworkType = GPRS;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            iNetworkType = HSDPA;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            iNetworkType = HSUPA;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            iNetworkType = UMTS;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            iNetworkType = HSPA;
                            break;
                        default:
                            break;
                        }
                    } else {
                        // For non-mobile connections only Wi-Fi, WiMAX and Ethernet get a label,
                        // so other types such as Bluetooth stay UNKNOWN.
                        switch (info.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            iNetworkType = WIFI;
                            break;
                        case ConnectivityManager.TYPE_WIMAX:
                            iNetworkType = WIMAX;
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            iNetworkType = ETHERNET;
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime failure, such as a SecurityException from the connectivity query, is
            // logged and reported as UNKNOWN instead of propagating to the caller.
            Log.e(TAG, "getNetwork error ", e);
            iNetworkType = UNKNOWN;
        }
        return iNetworkType;
    }

}
