/*
 * Mutable feature version strings, empty until they are assigned at start-up.
 */
package com.yunos.tv.config;

/**
 * Feature versions read from the device at start (UserConfig sets them).
 */
public class BusinessConst {
    public static String VERSION_CHILD = "";
    public static String VERSION_SHOP = "";
    public static String VERSION_HOT_RECOMMEND = "";
}
