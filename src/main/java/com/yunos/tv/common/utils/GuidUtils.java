/*
 * Returns a per-install id, taken from the memory cache, else read from preferences, else created
 * as a random UUID and saved.
 */
package com.yunos.tv.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per install and kept in preferences.
 */
public class GuidUtils {
    private static final String PREFS = "tv_guid";
    private static String sGuid;

    public static synchronized String getGUID(Context context) {
        // With a null context and nothing cached, the method returns "" and tries again on the
        // next call.
        if (sGuid == null && context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sGuid = sp.getString("guid", null);
            if (sGuid == null) {
                // Dropping the hyphens leaves 32 hex characters from the 36-character UUID text.
                sGuid = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background; sGuid already holds the value for later calls.
                sp.edit().putString("guid", sGuid).apply();
            }
        }
        return sGuid == null ? "" : sGuid;
    }
}
