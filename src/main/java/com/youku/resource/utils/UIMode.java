/*
 * Singleton that decides on every call, without caching, whether dark mode is active. A forced
 * AppCompat night mode decides first, then the skin switch, then the app context's current
 * configuration.
 */
package com.youku.resource.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

/**
 * Whether the app shows in dark mode: a forced night mode wins, else the system setting, unless the
 * skin settings closed dark mode.
 */
public class UIMode {
    private static volatile UIMode sInstance;

    public static UIMode getInstance() {
        if (sInstance == null) {
            synchronized (UIMode.class) {
                if (sInstance == null) {
                    sInstance = new UIMode();
                }
            }
        }
        return sInstance;
    }

    public boolean isDarkMode() {
        int mode = AppCompatDelegate.getDefaultNightMode();
        // Forced night wins even if the skin closed dark mode, since the skin check comes later.
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_NO || UIModeHelper.isCloseDarkModeFromSkin()) {
            return false;
        }
        Context context = AppInfoProviderProxy.getAppContext();
        if (context == null) {
            return false;
        }
        // Masks uiMode to its night bits; any value but UI_MODE_NIGHT_YES, undefined included,
        // reads as light.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }
}
