/*
 * Null-tolerant tests for empty and blank strings, plus truncation to a maximum length from either
 * end.
 */
package com.yunos.tv.common.utils;

/**
 * String checks shared by the tv libraries.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        // Blank means null or whitespace only; for example, "  " is blank but not empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * At most maxLength characters of str; fromEnd takes them from the end instead of the start.
     * A null str gives null.
     */
    public static String getSubStr(String str, int maxLength, boolean fromEnd) {
        // A negative maxLength returns str unchanged; 0 gives "".
        if (str == null || maxLength < 0 || str.length() <= maxLength) {
            return str;
        }
        // For "abcdef" and 4, fromEnd gives "cdef"; otherwise the result is "abcd".
        return fromEnd ? str.substring(str.length() - maxLength) : str.substring(0, maxLength);
    }
}
