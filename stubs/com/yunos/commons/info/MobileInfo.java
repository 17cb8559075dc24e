/*
 * Replacement for the maker's commons device-info helper (stub of an outside library, called
 * members only): the device id is a random UUID made once and kept in the app's preferences.
 */
package com.yunos.commons.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MobileInfo {

    /** This install's device id, the same on every call. */
    public static synchronized String getUUId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("commons_mobileinfo", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (null == uuid) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
