// Stub: stand-in for the maker's TBS statistic SDK (not served): string helpers its logger uses.
package com.taobao.statistic.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String convertObjectToString(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof byte[]) {
            return new String((byte[]) o, java.nio.charset.StandardCharsets.UTF_8);
        }
        return o.toString();
    }
}
