/*
 * Keeps one process-wide settings store for named configuration maps in the preference file
 * universal_config_setting_name. Each map is saved as a UniversalConfigModel under a prefixed key.
 * getInstance builds the store lazily from the application context, and callers then save and read
 * maps by their short key.
 */
package com.yunos.tv.config.setting;

import android.content.Context;

import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.model.UniversalConfigModel;

import java.util.Map;

public class UniversalConfigSetting extends UniversalAbstractSetting {
    private static final String UNIVERSAL_CONFIG_SETTING = "UNIVERSAL_CONFIG_SETTING";

    private static final String UNIVERSAL_CONFIG_SETTING_NAME = "universal_config_setting_name";

    private static UniversalConfigSetting mInstance = null;

    private static Object mLock = new Object();

    /**
     * Checks once without the lock and again inside it, so concurrent first callers end up sharing
     * a single instance.
     */
    public static UniversalConfigSetting getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new UniversalConfigSetting(
                            BusinessConfig.getApplicationContext(),
                            UNIVERSAL_CONFIG_SETTING_NAME);
                }
            }
        }

        return mInstance;
    }

    private UniversalConfigSetting(final Context context, final String settingFileName) {
        super(context, settingFileName);
    }

    /**
     * Prefixes every key; for example "home" becomes "UNIVERSAL_CONFIG_SETTING_home". Saves and
     * reads both go through this, so their keys match.
     */
    private String getConfigKey(final String key) {
        return UNIVERSAL_CONFIG_SETTING + "_" + key;
    }

    public UniversalConfigModel getConfigSetting(final String key) {
        return getModel(getConfigKey(key), UniversalConfigModel.class);
    }

    /**
     * A null map returns early and leaves any stored value unchanged. Otherwise the map is wrapped
     * in a fresh model that overwrites whatever the key held.
     */
    public void saveConfigSetting(final String key, final Map<String, String> configParams) {
        if (configParams == null) {
            return;
        }
        final UniversalConfigModel model = new UniversalConfigModel();
        model.setConfigMap(configParams);
        putModel(getConfigKey(key), model);
    }
}
