/*
 * Holds the app key and device model for mtop requests; initAppKey fills both from system
 * properties.
 */
package com.yunos.tv.config;

import com.yunos.tv.utils.SystemProUtils;

/**
 * Constants of the mtop requests: the app key (from the system, else the default) and versions.
 */
public class BusinessMtopConst {
    public static final String DEFAULT_APP_KEY = "tvhelper";
    public static final String API_VERSION_1 = "1.0";
    /**
     * Stays tvhelper until initAppKey runs, and is set back to it when the property is empty.
     */
    public static String APP_KEY = DEFAULT_APP_KEY;
    public static String PLAY_MODERL = "";

    public static void initAppKey() {
        String key = SystemProUtils.getSystemProperties("ro.yunos.appkey");
        APP_KEY = key.isEmpty() ? DEFAULT_APP_KEY : key;
        // Empty until initAppKey runs.
        PLAY_MODERL = SystemProUtils.getDeviceModel();
    }
}
