/*
 * Reads and sets one boolean in the forever preferences of SpMgr; needShowGuide returns its
 * negation, so a flag never written means the guide shows.
 */
package com.yunos.tvhelper.ui.trunk.utils;

import android.content.SharedPreferences;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

/**
 * Whether the connection diagnosis guide page is still to be shown. It is shown until the guide
 * page reports it was seen; the flag is kept across app versions.
 */
public class IdcdiagGuideHelper {

    private static final String SP_KEY_GUIDE_SHOWN = "idcdiag_guide_shown";

    public static boolean needShowGuide() {
        return !SpMgr.getInst().getBoolean(SpMgr.getInst().foreverSp(), SP_KEY_GUIDE_SHOWN, false);
    }

    public static void setGuideAlreadyShow() {
        SharedPreferences.Editor editor = SpMgr.getInst().newForeverSpEditor();
        editor.putBoolean(SP_KEY_GUIDE_SHOWN, true);
        // apply updates the in-memory value at once and writes to disk in the background, so
        // needShowGuide returns false right after.
        editor.apply();
    }
}
