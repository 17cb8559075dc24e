/*
 * Saves and reads the picture-quality index in a private preferences file.
 */
package com.yunos.tv.playvideo.utils;

import android.content.Context;

import com.yunos.tv.config.BusinessConfig;

/**
 * The user's picture-quality choice, kept in preferences.
 */
public class MalvUtils {
    private static final String PREFS = "yingshi_play_setting";
    private static final String KEY_HUAZHI = "huazhi_index";

    public static void saveHuazhiIndex(int index) {
        Context context = BusinessConfig.getApplicationContext();
        if (context != null) {
            // apply writes to disk in the background. The save is skipped silently when there is
            // no application context yet.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HUAZHI, index).apply();
        }
    }

    public static int getHuazhiIndex(int def) {
        Context context = BusinessConfig.getApplicationContext();
        // Returns def when there is no context or when nothing has been saved yet.
        return context == null ? def : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_HUAZHI, def);
    }
}
