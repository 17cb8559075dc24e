// Stub: system helper of the maker's UI kit (not served).
package com.youku.uikit.utils;

public class SystemUtil {
    public static String getSimpleMsgOfThrowable(Throwable t) {
        return t == null ? "" : t.getClass().getSimpleName() + ": " + t.getMessage();
    }
}
