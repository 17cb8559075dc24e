/*
 * Logs long text by splitting it into pieces of at most 1000 characters, each logged at debug
 * level through LogProviderProxy.
 */
package com.yunos.tv.utils;

import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

public class YLogUtils {

    public static void i_long(String tag, String msg) {
        String trimmedMsg = msg.trim();
        int index = 0;
        int maxLength = 1000;
        String sub;
        // Walks the trimmed message in 1000-character steps; 2500 characters become pieces 0–999,
        // 1000–1999 and 2000–2499, each trimmed again before logging. msg must be non-null, since
        // trim is called on it directly.
        while (index < trimmedMsg.length()) {
            if (trimmedMsg.length() <= index + maxLength) {
                sub = trimmedMsg.substring(index);
            } else {
                sub = trimmedMsg.substring(index, index + maxLength);
            }

            index += maxLength;
            logDebug(tag, sub.trim());
        }
    }

    private static String checkMsg(String msg) {
        if (msg == null) {
            msg = "null";
        }
        return msg;
    }

    private static void logDebug(String tag, String msg) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(tag, msg);
        }
    }
}
