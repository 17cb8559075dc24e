/*
 * String and int reads of system properties that fall back to the caller's default.
 */
package com.youku.raptor.framework.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so through reflection).
 */
public class PropertyUtil {

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            // Trim accepts padded text like " 5 " as 5; non-numeric text gives the default.
            return Integer.parseInt(getSystemProperty(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
