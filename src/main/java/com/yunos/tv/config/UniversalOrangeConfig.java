/*
 * Wraps UniversalConfigSetting's per-namespace storage in a lazily created singleton. Updates are
 * saved only when both the namespace and the map are non-empty. Reads fetch the namespace's
 * UniversalConfigModel and fall back to the caller's default, or to an empty map. Value lookups
 * treat null or whitespace-only strings as absent. Exceptions thrown during a lookup are printed
 * and swallowed, so they never reach callers.
 */
package com.yunos.tv.config;

import android.text.TextUtils;

import com.yunos.tv.config.model.UniversalConfigModel;
import com.yunos.tv.config.setting.UniversalConfigSetting;

import java.util.HashMap;
import java.util.Map;

public class UniversalOrangeConfig {

    private static UniversalOrangeConfig mInstance;
    private static final Object mLock = new Object();


    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both saw null from each building their own instance.
     */
    public static UniversalOrangeConfig getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new UniversalOrangeConfig();
                }
            }
        }
        return mInstance;
    }

    public void onOrangeConfigUpdate(String namespace, Map<String, String> configs) {
        // An empty namespace, or a null or empty map, is ignored, so the previously saved settings
        // for that namespace stay as they are.
        if (TextUtils.isEmpty(namespace) || configs == null || configs.size() <= 0) {
            return;
        }
        UniversalConfigSetting.getInstance().saveConfigSetting(namespace,configs);
    }

    public String getConfig(String namespace, String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = getConfigFromLocal(namespace,key,defaultValue);
            // A stored value such as "  " trims to empty and is replaced by defaultValue; if
            // defaultValue is itself null, null is returned.
            if (value == null || TextUtils.isEmpty(value.trim())) {
                value = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (value == null || TextUtils.isEmpty(value.trim())) {
                value = defaultValue;
            }
        }
        return value;
    }

    public Map<String, String> getConfigs(String namespace){
        Map<String, String> configMap = getConfigsFromLocal(namespace);
        if(configMap == null){
            return new HashMap<String, String>();
        }
        return configMap;
    }

    /**
     * Returns defaultValue when the namespace has no model, the model has no map, the key is
     * absent or the stored value is blank.
     */
    public String getConfigFromLocal(String namespace, String key, String defaultValue) {
        String value = defaultValue;
        try {
            UniversalConfigModel model = UniversalConfigSetting.getInstance().getConfigSetting(namespace);
            if(model!=null && model.getConfigMap() != null){
                value = model.getConfigMap().get(key);
                if (value == null || TextUtils.isEmpty(value.trim())) {
                    value = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (value == null || TextUtils.isEmpty(value.trim())) {
                value = defaultValue;
            }
        }
        return value;
    }

    /**
     * Never returns null: a missing model or a model without a map is replaced here by one holding
     * a new empty HashMap, even after an exception.
     */
    public Map<String, String> getConfigsFromLocal(String namespace){
        UniversalConfigModel model = null;
        try {
            model = UniversalConfigSetting.getInstance().getConfigSetting(namespace);
            if(model == null){
                model = new UniversalConfigModel();
                model.setConfigMap(new HashMap<String, String>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(model == null){
            model = new UniversalConfigModel();
        }
        if(model.getConfigMap() == null){
            model.setConfigMap(new HashMap<String, String>());
        }

        return model.getConfigMap();
    }


}
