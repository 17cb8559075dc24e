/*
 * Replacement for the maker's privacy-hook helper (stub, called members only): reads the SSID of
 * a Wi-Fi connection info.
 */
package com.youku.aop.assist.tools;

public class WifiInfo {
    public static String getSSID(android.net.wifi.WifiInfo info) {
        return null != info ? info.getSSID() : null;
    }
}
