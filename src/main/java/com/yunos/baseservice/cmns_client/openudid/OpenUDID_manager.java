/*
 * sync must run once with a non-null context before getOpenUDID returns anything but null. It
 * loads the saved id, or makes and saves one, then caches it in a static field so later calls
 * return at once.
 */
package com.yunos.baseservice.cmns_client.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A device id that stays the same for this install: the system's ANDROID_ID when there is one,
 * else a random id kept in preferences.
 */
public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String sOpenUDID;

    public static synchronized void sync(Context context) {
        if (sOpenUDID != null || context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Null ids, ids shorter than 8 characters and the one literal value listed are
            // rejected; a random UUID without dashes is used instead.
            if (id == null || id.length() < 8 || "9774d56d682e549c".equals(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString(KEY, id).apply();
        }
        sOpenUDID = id;
    }

    public static synchronized boolean isInitialized() {
        return sOpenUDID != null;
    }

    public static synchronized String getOpenUDID() {
        return sOpenUDID;
    }
}
