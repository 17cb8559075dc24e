/*
 * Applies memory-related UI and reporting settings to the static UserConfig at startup. initConfig
 * loads the compliance config and then runs setYingshiConfig, which decides whether low-memory
 * optimization applies. When UserConfig reports it on, activity counts, animation frames, scroll
 * timing and the analytics report count are lowered. The singleton holds its Context only through
 * a weak reference.
 */
package com.yunos.tv.manager;

import android.content.Context;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.UserConfig;
import com.yunos.tv.ut.UtManager;
import com.yunos.tv.utils.SystemProUtils;

import java.lang.ref.WeakReference;

public class ConfigFileManager {
    private final static String TAG = "ConfigFileManager";

    private WeakReference<Context> mRef;

    private static ConfigFileManager s_ConfigFileManager;

    /**
     * Once an instance exists, later calls return it and ignore their context argument.
     */
    public static ConfigFileManager getInstance(Context context) {
        if (s_ConfigFileManager != null) {
            return s_ConfigFileManager;
        }

        s_ConfigFileManager = new ConfigFileManager(context);
        return s_ConfigFileManager;
    }

    private ConfigFileManager(Context context) {
        mRef = new WeakReference<Context>(context);
    }

    public void initConfig(String name) {
        // Compliance config is initialized before the memory settings are derived.
        UserConfig.initComplianceConfig();
        setYingshiConfig();
    }

    void setYingshiConfig() {
        // 默认小于768都使用内存优化
        boolean useMemoryLimit = SystemProUtils.getComplianceBoolean("use_memory_limit", true);
        if (BusinessConfig.DEBUG) {
            if ("false".equals(SystemProUtils.getSystemProperties("debug.not.memory"))) {
                useMemoryLimit = false;
            }
        }
        if (LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, " use memory limit: " + useMemoryLimit);

        // This method only ever sets the optimization flag to true, so the check below also
        // honours a true value set before this call.
        if (BusinessConfig.isMemTotalLessThan768M() && !BusinessConfig.isDVB() && useMemoryLimit) {
            if (LogProviderProxy.isLoggable(Log.DEBUG))
                LogProviderProxy.d(TAG, "Use_optimize_memory_config=true");
            UserConfig.setUse_optimize_memory_config(true);
        }
        // Reads the flag back from UserConfig, not the local test: for example one detail and one
        // topic activity, 6 focus and scale frames, a 150 scroll duration and a report count of 5.
        if (UserConfig.isUseOptimizeMemoryConfig()) {
            UserConfig.setYingshidetail_numbers(1);
            UserConfig.setTopic_activity_numbers(1);

            UserConfig.setConfigUnFullScreenNotPlay(true);

            UserConfig.show_default_view_on_pause = false;
            UserConfig.focus_frame_count = 6;
            UserConfig.scale_frame_count = 6;
            UserConfig.scroll_duration = 150;

            UserConfig.hlist_fling_scroll_max_step = 120.0F;

            UtManager.getInstance().setUtReportCount(5);

        }

        // Cleared after the branch as well, so it ends false whether or not optimization applied.
        UserConfig.show_default_view_on_pause = false;

        if (LogProviderProxy.isLoggable(Log.DEBUG))
            LogProviderProxy.d(TAG,
                    "show_default_view_on_pause=" + UserConfig.isConfigUnFullScreenUnFocusPause()
                            + ",use_optimize_memory_config=" + UserConfig.isUseOptimizeMemoryConfig());
    }
}
