/*
 * Replacement for the maker's commons string helper (stub of an outside library, called members
 * only; other parts add the members they call).
 */
package com.yunos.commons.utils;

public class StringUtils {

    /** Whether str is a non-empty run of decimal digits. */
    public static boolean isNumberic(String str) {
        if (null == str || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); ++i) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Whether str is null or empty. */
    public static boolean isEmptyString(String str) {
        return null == str || str.isEmpty();
    }

    /** Whether url starts with http:// or https:// (any case). */
    public static boolean startWithHttpOrHttps(String url) {
        if (null == url) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
