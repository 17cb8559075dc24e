/*
 * Reads system properties through SystemProUtils, substituting a default when a value is null or
 * empty, and exposes the device model.
 */
package com.yunos.tv.common.utils;

import android.text.TextUtils;

import com.yunos.tv.utils.SystemProUtils;

/**
 * System properties with defaults.
 */
public class SystemProp {

    public static String get(String key, String def) {
        String v = SystemProUtils.getSystemProperties(key);
        // An empty string and null both fall back to def.
        return TextUtils.isEmpty(v) ? def : v;
    }

    public static String getDeviceModel() {
        return SystemProUtils.getDeviceModel();
    }
}
