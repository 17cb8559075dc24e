/*
 * Singleton holding colour tokens as light/dark pairs and serving the one that matches a dark-mode
 * flag read from UIMode. The flag is captured when the instance is built and refreshed only by
 * onConfigureChanged, so callers must invoke it after a mode change or colours stay on the old
 * mode.
 */
package com.youku.resource.utils;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Colour tokens ("ykn_...") with a light and a dark value; the value in use follows UIMode and is
 * re-read by onConfigureChanged.
 */
public class ColorConfigureManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile ColorConfigureManager sInstance;

    private final Map<String, int[]> mTokens = new HashMap<>();
    private boolean mDark;

    private ColorConfigureManager() {
        // token -> {light, dark}
        mTokens.put("ykn_elevatedPrimaryBackground", new int[]{Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF25252B")});
        mTokens.put("ykn_primaryBackground", new int[]{Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF16161A")});
        mTokens.put("ykn_primaryInfo", new int[]{Color.parseColor("#FF111111"), Color.parseColor("#FFEEEEEE")});
        mDark = UIMode.getInstance().isDarkMode();
    }

    public static ColorConfigureManager getInstance() {
        if (sInstance == null) {
            synchronized (ColorConfigureManager.class) {
                if (sInstance == null) {
                    sInstance = new ColorConfigureManager();
                }
            }
        }
        return sInstance;
    }

    /** Re-reads dark mode after the app's or an activity's night mode changed. */
    public void onConfigureChanged() {
        mDark = UIMode.getInstance().isDarkMode();
    }

    /** The token's colour for the current mode, or defaultColor for an unknown token. */
    public int getColorIntWithAlpha(String token, int defaultColor) {
        int[] pair = mTokens.get(token);
        if (pair == null) {
            return defaultColor;
        }
        // Index 0 holds the light value and index 1 the dark one; the parsed colours already carry
        // their alpha.
        return mDark ? pair[1] : pair[0];
    }
}
