/*
 * Reads and resets stored dark-mode preferences and, when AppCompat's default night mode is
 * forced, corrects a Resources configuration whose night bits disagree with it. Each preference
 * helper uses its own store: skin settings in SharedPreferences, switch visibility in remote
 * config, and the follow-system state in the high-performance key-value store.
 * makeSureDarkModeMatch depends on isForceUiMode, so it does nothing while the default mode
 * follows the system or is unset.
 */
package com.youku.resource.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.util.Log;

import com.youku.middlewareservice.provider.config.OneConfigProviderProxy;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.middlewareservice.provider.kvdata.HighPerfSPProviderProxy;

public class UIModeHelper {

    private static final String TAG = "UIMODE";

    /**
     * 读取皮肤设置中是否关闭了darkmode
     */
    static boolean isCloseDarkModeFromSkin() {
        try {
            SharedPreferences preferences = AppInfoProviderProxy.getAppContext().getSharedPreferences("youku_skin_manager", android.content.Context.MODE_PRIVATE);
            // Only the string "1" counts as closed; a missing key falls back to "0", and any
            // exception while reading the preferences also yields false.
            String isClose = preferences.getString("SKIN_CLOSE_DARK_MODE", "0");
            if ("1".equals(isClose)) {
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 是否显示darkmode开关
     */
    public static boolean showdDarkmodeSwitch() {
        // Defaults to true, so the switch is shown when the config has no value.
        return OneConfigProviderProxy.getConfig("setting_darkmode_switch", "enable", true);
    }

    /**
     * 重置默认darkmode设置
     */
    static void resetDarkmodeSwitch() {
        // Turns following the system back on and drops the stored explicit dark-mode choice.
        HighPerfSPProviderProxy.putBoolean("darkmode_follow_system","follow",true);
        HighPerfSPProviderProxy.removeValueForKey("darkmode_follow_system","isDarkMode");
    }

    /**
     * 是否非跟随系统状态
     */
    static boolean isForceUiMode() {
        // Other default modes, such as follow-system or unspecified, count as not forced.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO;
    }

    /**
     * 检查当前DarkMode，如果和预期不一致，补充设置
     */
    public static void makeSureDarkModeMatch(Context context) {
        if (isForceUiMode() && context != null&& context.getResources() != null&& context.getResources().getConfiguration() != null) {
            Configuration newConfig = context.getResources().getConfiguration();
            DisplayMetrics adjustDisplayMetrics = context.getResources().getDisplayMetrics();
            // Night state comes only from the UI_MODE_NIGHT bits of uiMode; the device-type bits
            // are ignored.
            boolean isCurrentDarkMode = ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO && isCurrentDarkMode) {
                // Clears only the night bits and sets the forced one: uiMode 0x21 (night yes,
                // normal type) becomes (0x21 & ~0x30) | 0x10 = 0x11.
                newConfig.uiMode = (newConfig.uiMode & (~Configuration.UI_MODE_NIGHT_MASK)) | Configuration.UI_MODE_NIGHT_NO;
                context.getResources().updateConfiguration(newConfig, adjustDisplayMetrics);
                Log.e(TAG, "补充设置正常模式");
            }
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES && !isCurrentDarkMode) {
                newConfig.uiMode = (newConfig.uiMode & (~Configuration.UI_MODE_NIGHT_MASK)) | Configuration.UI_MODE_NIGHT_YES;
                context.getResources().updateConfiguration(newConfig, adjustDisplayMetrics);
                Log.e(TAG, "补充设置暗黑模式");
            }
        }
    }
}
