/*
 * Finds the security type of the connected Wi-Fi by matching its saved configuration and reading
 * the key-management bits. The result is one of the SECURITY_ constants, or SECURITY_INVALID when
 * no saved entry matches.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.List;

public class WifiSecurityUtil {

    // Wi-Fi security types
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_INVALID = 4;

    /**
     * A config matches only when its quote-stripped SSID equals the current one and its networkId
     * is the same. For example, "\"Home\"" matches "Home". The first match wins.
     */
    public static int getCurrentNetworkSecurity(WifiManager wm, WifiInfo wi) {

        final String currSSID = com.youku.aop.assist.tools.WifiInfo.getSSID(wi).replace("\"", "");
        List<WifiConfiguration> configs = wm.getConfiguredNetworks();
        if (configs != null) {

            for (WifiConfiguration config : configs) {

                String ssid = config.SSID;
                if (StrUtil.isValidStr(ssid) && currSSID.equals(ssid.replace("\"", ""))
                        && wi.getNetworkId() == config.networkId) {

                    return getSecurity(config);

                }
            }
        }
        return SECURITY_INVALID;
    }


    public static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        // Without WPA or 802.1X key management, a first WEP key means WEP; otherwise the network
        // is treated as open.
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

}
