/*
 * Stores player preferences in the private SharedPreferences file "MalvUtils": the definition
 * (huazhi) index, a 4K-low flag, the aspect ratio index, the trailer switch and a login-check
 * flag. The definition index and trailer switch are cached in static fields after the first read,
 * and their save methods update the cache as well as the file. The index refers to HUAZHI_ARRAY
 * and can be translated to a Youku format code through YK_HUAZHI_ARRAY.
 */
package com.yunos.tv.playvideo.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.utils.MiscUtils;
import com.yunos.tv.utils.SystemProUtils;

public class MalvPreferenceUtils {
    public static final String TAG = "MalvUtils";
    private static final String TAG_TRAILER = "trailer";
    public static final String HUAZHI_LIUCHANG = "标清";
    public static final String HUAZHI_QINGXI = "高清";
    public static final String HUAZHI_GAOQING = "超清 720P";
    public static final String HUAZHI_CHAOQING = "蓝光 1080P";
    public static final String HUAZHI_4K = "极清 4K";
    public static final String HUAZHI_AUTO = "智能";
    public static final String HUAZHI_DOLBY = "杜比影音";
    public static final String HUAZHI_1080HDR = "1080HDR";
    public static final String HUAZHI_4KHDR = "4KHDR";
    public static final String HUAZHI_ZX4K = "帧享·4K";

    public static final String YK_HUAZHI_GAOQING = "mp4";
    public static final String YK_HUAZHI_CHAOQING = "hd2";
    public static final String YK_HUAZHI_QINGXI = "flv";
    public static final String YK_HUAZHI_AUTO = "hd2";
    /**
     * Has 5 entries against the 10 of HUAZHI_ARRAY, so getWasuHuazhiMappedToYoukuHuazhi clamps
     * larger indexes before using this table.
     */
    public static final String[] YK_HUAZHI_ARRAY = new String[]{YK_HUAZHI_QINGXI, YK_HUAZHI_QINGXI, YK_HUAZHI_GAOQING, YK_HUAZHI_CHAOQING, YK_HUAZHI_AUTO};
    public static final String[] HUAZHI_ARRAY = new String[]{HUAZHI_LIUCHANG, HUAZHI_QINGXI, HUAZHI_GAOQING, HUAZHI_CHAOQING, HUAZHI_4K, HUAZHI_AUTO, HUAZHI_DOLBY, HUAZHI_1080HDR, HUAZHI_4KHDR, HUAZHI_ZX4K};
    /**
     * These two tables are inverses of each other. For example, HUAZHI_AUTO at index 5 has
     * priority 0, and priority 0 maps back to index 5; index 4 (4K) has priority 6, and priority 6
     * maps back to index 4.
     */
    public static final int[] HUAZHI_INDEX_TO_PRIORITY = new int[]{1, 2, 3, 4, 6, 0, 8, 5, 7, 9};
    public static final int[] HUAZHI_PRIORITY_TO_INDEX = new int[]{5, 0, 1, 2, 3, 7, 4, 8, 6,9};
    /**
     * A value of -1 means the index has not been loaded yet, so the next getSavedHuazhiIndex call
     * reads it from preferences.
     */
    private static int sLastDefinitionIndex = -1;
    /**
     * mTrailer is only meaningful once isTrailerInit is true; before that, getTrailerIndex loads
     * it from preferences.
     */
    private static boolean mTrailer = true;
    private static boolean isTrailerInit = false;

    /**
     * Returns the cached index when there is one. Otherwise it reads "huazhi_index" and stores the
     * result in the cache, falling back to a device-dependent default when nothing has been saved
     * yet.
     */
    public static int getSavedHuazhiIndex() {
        if(sLastDefinitionIndex != -1) {
            return sLastDefinitionIndex;
        } else {
            SharedPreferences sp = BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE);
            int defaultHuazhi = 2;
            boolean keyUseDefaultDefinition = SystemProUtils.getComplianceBoolean("ottsdk_use_default_definition", true);
            // low-end devices fall back to a lower default definition
            int greyDegree = MiscUtils.getDeviceLevel();
            // The default of 2 drops to 1 only when the compliance switch is on and the device
            // level is 0 or below. For example, with the switch on and a level of -1, a fresh
            // install gets index 1.
            if(keyUseDefaultDefinition && greyDegree <= 0) {
                if (LogProviderProxy.isLoggable(Log.INFO)) {
                    LogProviderProxy.i(TAG, " use default definition ");
                }
                defaultHuazhi = 1;
            }

            sLastDefinitionIndex = sp.getInt("huazhi_index", defaultHuazhi);
            return sLastDefinitionIndex;
        }
    }

    /**
     * Returns false both when nothing has been saved and when the preferences object is null.
     */
    public static boolean isUserSetHuazhi4KLow() {
        SharedPreferences sp = BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE);
        if (sp != null) {
            boolean isSetLow = sp.getBoolean("huazhi_4k_set_low", false);
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i("MalvUtils", " isUserSetHuazhi4KLow : " + isSetLow);
            }
            return isSetLow;
        } else {
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i("MalvUtils", " isUserSetHuazhi4KLow false ");
            }

            return false;
        }
    }

    /**
     * Updates the cache before the asynchronous apply, so later reads in this process see the new
     * index even before the write reaches the file.
     */
    public static void saveHuazhiIndex(int position) {
        sLastDefinitionIndex = position;
        BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE).edit().putInt("huazhi_index", position).apply();
    }

    public static void saveUserSetHuazhi4KLow(boolean userSetHuazhi4KLow) {
        if(LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i("MalvUtils", " saveUserSetHuazhi4KLow : " + userSetHuazhi4KLow);
        }

        BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE).edit().putBoolean("huazhi_4k_set_low", userSetHuazhi4KLow).apply();
    }

    /**
     * A stored value above 3 is read as 0; values from 0 to 3 pass through unchanged.
     */
    public static int getRatioIndex() {
        int ratioIndex = BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE).getInt("ratio", 0);
        return ratioIndex > 3?0:ratioIndex;
    }

    public static void saveRatioIndex(int index) {
        BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE).edit().putInt("ratio", index).apply();
    }

    /**
     * Reads preferences only on the first call and serves the cached value after that, defaulting
     * to true.
     */
    public static boolean getTrailerIndex() {
        if(!isTrailerInit) {
            SharedPreferences sp = BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE);
            mTrailer = sp.getBoolean("trailer", true);
            isTrailerInit = true;
        }

        return mTrailer;
    }

    /**
     * Marks the cache as initialized so that getTrailerIndex returns this value without reading
     * the file.
     */
    public static void saveTrailerIndex(boolean trailer) {
        isTrailerInit = true;
        mTrailer = trailer;
        BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE).edit().putBoolean("trailer", trailer).apply();
    }

    public static boolean getNeedCheckLogin() {
        return BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE).getBoolean("check_login", false);
    }

    public static void saveNeedCheckLogin(boolean isCheckLogin) {
        BusinessConfig.getApplicationContext().getSharedPreferences("MalvUtils", Context.MODE_PRIVATE).edit().putBoolean("check_login", isCheckLogin).apply();
    }

    /**
     * Turns the saved index into a YK_HUAZHI_ARRAY entry. Index 9 (the last of HUAZHI_ARRAY) maps
     * to 2, which gives "mp4"; 7 is clamped to 4, giving "hd2"; 0 or below becomes 0, giving
     * "flv"; 3 stays 3, giving "hd2".
     */
    public static String getWasuHuazhiMappedToYoukuHuazhi() {
        int wasuHuazhiIndex = getSavedHuazhiIndex();
        int youkuHuazhiIndex = wasuHuazhiIndex <= 0 ? 0 : wasuHuazhiIndex;
        if(wasuHuazhiIndex == HUAZHI_ARRAY.length - 1) {
            youkuHuazhiIndex = 2;
        } else if(wasuHuazhiIndex >= YK_HUAZHI_ARRAY.length) {
            youkuHuazhiIndex = YK_HUAZHI_ARRAY.length - 1;
        }

        return YK_HUAZHI_ARRAY[youkuHuazhiIndex];
    }
}
