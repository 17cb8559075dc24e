/*
 * Keeps two boolean flags in the preference store returned by SpMgr.versionSp(): a first-run flag
 * and a user-privacy flag. Each reads true until its key is written, and each write is committed
 * synchronously.
 */
package com.yunos.tvhelper.ui.trunk.utils;

import android.content.SharedPreferences;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class FirstRun {

    private static final String SP_KEY_ISFIRSTRUN = "is_first_run";
    private static final String SP_KEY_USERPRIVACY = "should_user_privacy";

    public static boolean isFirstRun() {
        return SpMgr.getInst().getBoolean(SpMgr.getInst().versionSp(), SP_KEY_ISFIRSTRUN, true);
    }

    public static void setNotFirstRun() {
        SharedPreferences.Editor editor = SpMgr.getInst().newVersionSpEditor();
        editor.putBoolean(SP_KEY_ISFIRSTRUN, false);
        editor.commit();
    }

    public static boolean shouldUserPrivacy() {
        return SpMgr.getInst().getBoolean(SpMgr.getInst().versionSp(), SP_KEY_USERPRIVACY, true);
    }

    /**
     * Writes whatever value is passed, so passing true gives the same result as a key that was
     * never written.
     */
    public static void handleUserPrivacy(boolean shouldUserPrivacy) {
        SharedPreferences.Editor editor = SpMgr.getInst().newVersionSpEditor();
        editor.putBoolean(SP_KEY_USERPRIVACY, shouldUserPrivacy);
        editor.commit();
    }
}
