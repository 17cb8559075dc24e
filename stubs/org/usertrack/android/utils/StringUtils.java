// Stub: stand-in for the maker's TBS statistic SDK (not served): string checks its upload
// service uses.
package org.usertrack.android.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
