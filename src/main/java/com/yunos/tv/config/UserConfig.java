/*
 * Holds process-wide UI, playback and network tunables as static fields with built-in defaults,
 * most of which initComplianceConfig overwrites from compliance properties read through
 * SystemProUtils. The small-window playback decision combines, in order, a debug property, lite
 * mode, a mode forced by setUnFullScreenPlay, a compliance property re-read on each query, and a
 * per-program check. isNeedHttpDns starts as the inverse of isSystemSupportDNS, which checks the
 * "lw.sentry.version" system property against a per-device minimum using compareVersion.
 */
package com.yunos.tv.config;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.entity.ProgramRBO;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.yingshi.boutique.AppEnvConfig;

/**
 * 系统配置类
 */
public class UserConfig {

    public static final String TAG = "YingshiConfig";

    public static boolean show_play_auto_bit = true;

    /**
     * Frame count used for the focus animation.
     */
    public static int focus_frame_count = 10;

    /**
     * Frame count used for the scale animation.
     */
    public static int scale_frame_count = 10;

    public static int hlist_fling_scroll_frame_count = 5;

    public static float hlist_fling_scroll_max_step = 80;

    public static float hlist_fling_slowdown_ratio = 10;

    public static int scroll_duration = 300;

    public static boolean isFrost = false; // Whether the page is frosted

    /**
     * Whether the default view is shown when playback is paused.
     */
    public static boolean show_default_view_on_pause = false;

    /**
     * Whether the TextView in the details page uses marquee scrolling.
     */
    public static boolean has_textview_marquee_in_detail = true;

    public static boolean home_has_show_guider;

    public static boolean tbo_has_show_guider = false;

    /**
     * Layout delay.
     */
    public static final int LAYOUT_DELAY = 15;

    /**
     * Maximum layout time.
     */
    public static final int MAX_LAYOUT_TIME = 0;

    /**
     * Whether need HttpDNS
     */
    public static boolean isNeedHttpDns = !isSystemSupportDNS();

    /**
     * Is the long time over dialog display
     */
    public static boolean isShowLongTimeDialog = true;

    /**
     * If play the video in preload state
     */
    public static boolean isPreLoadVideo = true;

    /**
     * Yingshi details page small window does not play
     */
    private static boolean is_yingshidetail_small_pic = false;

    /**
     * 4K Yingshi details page small window does not play
     */
    private static boolean is_4k_yingshidetail_small_window_not_play = false;

    /**
     * 60fps Yingshi details page small window does not play
     */
    private static boolean is_60fps_yingshidetail_small_window_not_play = false;

    /**
     * Whether the optimized memory configuration is used
     */
    private static boolean use_optimize_memory_config = false;

    /**
     * Whether the carousel setting is enabled
     */
    public static boolean is_carousel_setting_enable = false;

    /**
     * Maximum number of Yingshi detail pages
     */
    private static int yingshidetail_numbers = 2;

    /**
     * Maximum number of topic activity pages
     */
    private static int topic_activity_numbers = 1;

    /**
     * ImageLoad thread count
     */
    public static int imageload_threadcount = 6;

    /**
     * ImageLoad memory cache capacity
     */
    public static int imageload_memcache_size_low = 8 * 1024;

    public static boolean isLowMemDevice = false;

    public static boolean is_detail_shortcut_enable = true;

    /**
     * Values for mUnFullScreenPlayMode: ENABLE makes isConfigUnFullScreenNotPlay return false,
     * DISABLE makes it return true, and AUTO leaves the answer to the compliance property and the
     * stored flag.
     */
    public final static int UNFULLSCREEN_PLAY_AUTO = 0;
    public final static int UNFULLSCREEN_PLAY_ENABLE = 1;
    public final static int UNFULLSCREEN_PLAY_DISABLE = 2;

    /**
     * Starts in AUTO mode and changes only through setUnFullScreenPlay; it accepts any int, and
     * values other than ENABLE or DISABLE behave like AUTO.
     */
    private static int mUnFullScreenPlayMode = UNFULLSCREEN_PLAY_AUTO;

    public static int player_type = 2;

    /**
     * Re-reads compliance properties on every call, using the shown defaults when a property is
     * absent, except isNeedHttpDns, which keeps its current value as the fallback.
     * topic_activity_numbers and the image-loader fields are left untouched.
     */
    public static void initComplianceConfig() {
        focus_frame_count = SystemProUtils.getComplianceInt("focus_frame_rate", 10);
        scale_frame_count = SystemProUtils.getComplianceInt("scale_frame_rate", 10);
        isFrost = SystemProUtils.getComplianceBoolean("is_frost", false);

        // In D-mode, frost is off whatever the property says, and only this final value is passed
        // to BusinessConfig.
        if (AliTvConfig.getInstance().isDModeType()) {
            isFrost = false;
        }

        BusinessConfig.setPlayGlobalFrost(isFrost);
        show_default_view_on_pause = SystemProUtils.getComplianceBoolean("show_default_view_on_pause", false);

        String version_child = SystemProUtils
                .getComplianceString("version_child", null);
        String version_shop = SystemProUtils
                .getComplianceString("version_shop", null);
        String version_hot_recommend = SystemProUtils
                .getComplianceString("version_hot_recommend", null);
        // Each BusinessConst version string is replaced only by a non-empty property, so the
        // existing constant stays when the property is absent or empty.
        if (!TextUtils.isEmpty(version_child)) {
            BusinessConst.VERSION_CHILD = version_child;
        }
        if (!TextUtils.isEmpty(version_shop)) {
            BusinessConst.VERSION_SHOP = version_shop;
        }
        if (!TextUtils.isEmpty(version_hot_recommend)) {
            BusinessConst.VERSION_HOT_RECOMMEND = version_hot_recommend;
        }

        has_textview_marquee_in_detail = SystemProUtils.getComplianceBoolean("has_textview_marquee_in_detail", true);
        isNeedHttpDns = SystemProUtils.getComplianceBoolean("is_need_httpdns", isNeedHttpDns);
        isShowLongTimeDialog = SystemProUtils.getComplianceBoolean("is_show_longtime_dialog", true);
        yingshidetail_numbers = SystemProUtils.getComplianceInt("yingshidetail_numbers", 2);
        is_yingshidetail_small_pic = SystemProUtils.getComplianceBoolean(
                "is_yingshidetail_small_pic", false);

        is_4k_yingshidetail_small_window_not_play = SystemProUtils.getComplianceBoolean(
                "4k_small_window_not_play", false);
        is_60fps_yingshidetail_small_window_not_play = SystemProUtils.getComplianceBoolean(
                "60fps_small_window_not_play", false);

        use_optimize_memory_config = SystemProUtils.getComplianceBoolean("use_optimize_memory_config", false);
        is_carousel_setting_enable = SystemProUtils.getComplianceBoolean("is_carousel_setting_enable", false);

        // The two settings conflict; the small-window flag wins, so the paused default view is
        // turned off and a warning is logged.
        if ((is_yingshidetail_small_pic) && (show_default_view_on_pause)) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "is_yingshidetail_small_pic and show_default_view_on_pause are all true");
            }
            show_default_view_on_pause = false;
        }

        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "is_yingshidetail_small_pic=" + is_yingshidetail_small_pic);
        }
    }

    public static void setTopic_activity_numbers(int topic_activity_numbers) {
        UserConfig.topic_activity_numbers = topic_activity_numbers;
    }

    public static int getTopic_activity_numbers() {
        return topic_activity_numbers;
    }

    /**
     * Defaults to 2; the setter's value lasts only until initComplianceConfig runs again and
     * re-reads "yingshidetail_numbers".
     */
    public static int getYingshidetail_numbers() {
        return yingshidetail_numbers;
    }

    public static void setYingshidetail_numbers(int yingshidetail_numbers) {
        UserConfig.yingshidetail_numbers = yingshidetail_numbers;
    }

    /**
     * Forced modes return at once without reading properties.
     */
    private static boolean isConfigUnFullScreenNotPlay() {
        if (mUnFullScreenPlayMode == UNFULLSCREEN_PLAY_ENABLE) {
            return false;
        } else if (mUnFullScreenPlayMode == UNFULLSCREEN_PLAY_DISABLE) {
            return true;
        }
        // In AUTO mode, a property value of "true" or "false" (case-insensitive) overwrites the
        // stored flag, and the change persists. Any other value, or an empty one, keeps the flag
        // from initComplianceConfig or setConfigUnFullScreenNotPlay.
        String v = SystemProUtils.getComplianceSystemProperties("is_yingshidetail_small_pic", "");
        if (!TextUtils.isEmpty(v)) {
            if ("true".equalsIgnoreCase(v)) {
                is_yingshidetail_small_pic = true;
            } else if ("false".equalsIgnoreCase(v)) {
                is_yingshidetail_small_pic = false;
            }
        }
        return is_yingshidetail_small_pic;
    }

    /**
     * Configures whether the small window does not play.
     *
     * @param select
     */
    public static void setConfigUnFullScreenNotPlay(boolean select) {
        // This only takes effect in AUTO mode, and the next query can overwrite it if the
        // compliance property holds "true" or "false".
        is_yingshidetail_small_pic = select;
    }

    /**
     * Whether the small window does not play for the given program.
     *
     * @param program
     * @return
     */
    public static boolean isUnFullScreenNotPlay(ProgramRBO program) {
        // Precedence: on debug builds, an exact "true" or "false" in "debug.small_window.play"
        // decides first. Lite mode then always returns true. After that comes the configured
        // answer, which for a non-null program is also true when BusinessConfig.isGoliveProgram
        // returns true.
        if (BusinessConfig.DEBUG) {
            String v = SystemProUtils.getSystemProperties("debug.small_window.play");
            if ("true".equals(v)) {
                return true;
            } else if ("false".equals(v)) {
                return false;
            }
        }

        if (AppEnvConfig.isLiteMode) {
            return true;
        }

        if (program == null) {
            return UserConfig.isConfigUnFullScreenNotPlay();
        }

        return UserConfig.isConfigUnFullScreenNotPlay() || BusinessConfig.isGoliveProgram(program);
    }

    public static void setUnFullScreenPlay(int type) {
        mUnFullScreenPlayMode = type;
    }

    /**
     * Because initComplianceConfig clears show_default_view_on_pause when the small-window flag is
     * set at init time, this returns false in that case.
     */
    public static boolean isConfigUnFullScreenUnFocusPause() {
        return show_default_view_on_pause;
    }

    public static boolean is_4k_yingshidetail_small_window_not_play() {
        return is_4k_yingshidetail_small_window_not_play;
    }

    public static boolean is_60fps_yingshidetail_small_window_not_play() {
        return is_60fps_yingshidetail_small_window_not_play;
    }

    public static boolean isUseOptimizeMemoryConfig() {
        return use_optimize_memory_config;
    }

    public static void setUse_optimize_memory_config(boolean use_optimize_memory_config) {
        UserConfig.use_optimize_memory_config = use_optimize_memory_config;
    }

    public static boolean isInLowMemoryConfigMode() {
        // True when the optimize-memory flag is set, either by compliance property or by the
        // setter, or when BusinessConfig.isMemTotalLessThan768M() returns true.
        return isUseOptimizeMemoryConfig() || BusinessConfig.isMemTotalLessThan768M();
    }

    public static boolean isSystemSupportDNS() {
        // Runs during class initialisation through the isNeedHttpDns initializer, so the property
        // is read once before any explicit call.
        final String sentryVersion = SystemProUtils.getSystemProperties("lw.sentry.version");

        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "Build.MODEL:" + Build.MODEL);
        }
        // With no sentry version the system is treated as lacking DNS support, which makes
        // isNeedHttpDns default to true.
        if (TextUtils.isEmpty(sentryVersion)) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "isSystemSupportDNS sentryVersion is null");
            }
            return false;
        } else {
            if (BusinessConfig.getVersionName().startsWith("DVB_TV_")) {
                if (compareVersion(sentryVersion,"1.0.7.18") < 0) {
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "isSystemSupportDNS version in DVB sentryVersion(" + sentryVersion + ") is smaller. ");
                    }
                    return false;
                }
            } else if ("MagicBox_M13".equalsIgnoreCase(Build.MODEL)) {
                if (compareVersion(sentryVersion,"1.0.7.18") < 0) {
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "isSystemSupportDNS version in MagicBox_M13 sentryVersion(" + sentryVersion + ") is smaller. ");
                    }
                    return false;
                }
            } else {
                if (compareVersion(sentryVersion,"1.0.7.0") < 0) {
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "isSystemSupportDNS version in MagicBox sentryVersion(" + sentryVersion + ") is smaller. ");
                    }
                    return false;
                }
            }
        }
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "isSystemSupportDNS system support HDNS. sentryVersion:" + sentryVersion);
        }
        return true;
    }

    /*
     * Compare version.
     * Return value: 0 for the two values are equal; if the return value greater than zero, then the first value is larger; otherwise, the second value is greater.
     *
     * @param version1 The first version.
     * @param version2 Second version
     */
    public static int compareVersion(String version1, String version2) {
        // Empty or null versions sort below any non-empty one, and two empty ones are equal.
        if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
            return 0;
        } else if (TextUtils.isEmpty(version1)) {
            return -1;
        } else if (TextUtils.isEmpty(version2)) {
            return 1;
        }

        // Segments are compared as numbers, not text, so "1.0.10" is greater than "1.0.9" because
        // 10 is greater than 9.
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");

        int len = Math.min(v1.length, v2.length);
        int ret = 0;
        for (int i = 0; i < len; i++) {
            try {
                // Integer.valueOf throws on a non-digit segment, on the empty segment in "1..2",
                // and on values outside the int range. If version1's segment fails, the result is
                // -1 even when version2's would also fail, so "1.a" versus "1.b" gives -1. If only
                // version2's segment fails, the result is 1.
                int num1 = Integer.valueOf(v1[i]);
                try {
                    int num2 = Integer.valueOf(v2[i]);
                    if (num1 > num2) {
                        return 1;
                    } else if (num1 < num2) {
                        return -1;
                    }
                } catch (NumberFormatException e) {
                    return 1;
                }
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        if (v1.length > v2.length) {
            return 1;
        } else if (v1.length < v2.length) {
            return -1;
        }

        return ret;
    }

}
