/*
 * Static helpers that pick the app theme style from a performance switch and override an
 * activity's local night mode, telling ColorConfigureManager to refresh its colors after a mode
 * change. forceOffDarkMode and recoveryTheme work as a pair: the first drops the activity to light
 * mode only while UIMode reports dark, and the second sets the local mode back in line with
 * UIMode.
 */
package com.youku.resource.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.youku.resource.R;

public class ThemeUtils {
    /**
     * 切换主题
     */
    public static void setTheme(Context context) {
        if (AppPerfABUtils.isForbidRoundCorner()) {
            context.setTheme(R.style.YoukuResourceTheme_ThemeLowPref);
        } else {
            context.setTheme(R.style.YoukuResourceTheme_Theme2);
        }
    }


    /**
     * 关闭 darkmode
     */
    public static void forceOffDarkMode(AppCompatActivity activity) {
        try {
            if (UIMode.getInstance().isDarkMode()) {
                // In light mode nothing is changed and the color manager is not notified.
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                ColorConfigureManager.getInstance().onConfigureChanged();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 恢复关闭 darkmode
     */
    public static void recoveryTheme(AppCompatActivity activity) {
        try {
            if (UIMode.getInstance().isDarkMode()) {
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            // Unlike forceOffDarkMode, the color manager is notified in both branches; any
            // Throwable is printed and swallowed, so callers never see an error.
            ColorConfigureManager.getInstance().onConfigureChanged();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


}
