/*
 * Returns a system property's raw value from SystemProUtils, with no default applied.
 */
package com.yunos.tv.common.utils;

import com.yunos.tv.utils.SystemProUtils;

/**
 * System property reads.
 */
public class SystemUtil {

    public static String get(String key) {
        return SystemProUtils.getSystemProperties(key);
    }
}
