// Stub: stand-in for the maker's UT device-id SDK (not served): a random 24-character id made on
// first use and kept in the app's preferences.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {
    private static final String SP_NAME = "ut_device";
    private static final String SP_KEY = "utdid";
    private static String sUtdid;

    public static synchronized String getUtdid(Context ctx) {
        if (sUtdid != null) {
            return sUtdid;
        }
        if (ctx == null) {
            return null;
        }
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(SP_KEY, null);
        if (id == null || id.isEmpty()) {
            byte[] raw = new byte[18];
            new SecureRandom().nextBytes(raw);
            id = Base64.encodeToString(raw, Base64.NO_WRAP | Base64.URL_SAFE);
            sp.edit().putString(SP_KEY, id).commit();
        }
        sUtdid = id;
        return id;
    }
}
