/*
 * Wraps one private SharedPreferences file as a string store that is written synchronously. longs
 * are stored as decimal strings, and a missing key reads as null.
 */
package com.yunos.lib.tvhelperengine.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * The engine's small key-value store for tokens and cookies (kept in the app's private
 * preferences file "tvhelper_sg"). One instance between createInst and freeInstIf.
 */
public class SecurityGuardStorageUtil {

    private static SecurityGuardStorageUtil mInst;

    private final SharedPreferences mPref;

    public static void createInst(Context ctx) {
        // Asserts that no instance exists, so freeInstIf must come between two createInst calls.
        AssertEx.logic(null == mInst);
        mInst = new SecurityGuardStorageUtil(ctx);
    }

    public static void freeInstIf() {
        mInst = null;
    }

    public static SecurityGuardStorageUtil getInst() {
        // Unlike the engine's other singletons this does not assert: it returns null outside the
        // createInst–freeInstIf window, so callers must check for it.
        return mInst;
    }

    private SecurityGuardStorageUtil(Context ctx) {
        // The application context is used so the instance holds no reference to the caller's
        // activity.
        mPref = ctx.getApplicationContext().getSharedPreferences("tvhelper_sg", Context.MODE_PRIVATE);
    }

    public boolean save2SG(String key, String value) {
        // commit writes to disk on the calling thread and returns whether the write succeeded.
        return mPref.edit().putString(key, value).commit();
    }

    public boolean save2SG(String key, long value) {
        // The long is stored as its decimal string, e.g. 42 becomes "42", so reading it back takes
        // getFromSG plus Long.parseLong.
        return save2SG(key, String.valueOf(value));
    }

    /**
     * The stored value, or null when nothing is stored under key.
     */
    public String getFromSG(String key) {
        return mPref.getString(key, null);
    }

    public boolean removeFromSG(String key) {
        return mPref.edit().remove(key).commit();
    }
}
