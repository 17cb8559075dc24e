/*
 * Null-safe string checks: emptiness, and whether a url is already absolute over http or https.
 */
package com.yunos.tvhelper.ui.gamestore.utils;

/**
 * String checks of the game store models (image urls given relative to a base url).
 */
public class StringUtils {

    /**
     * Treats only null and "" as empty; " " is not empty.
     */
    public static boolean isEmptyString(String str) {
        return null == str || str.length() == 0;
    }

    /**
     * True for an absolute http or https url, whatever the case of the scheme.
     */
    public static boolean startWithHttpOrHttps(String url) {
        if (null == url) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
