/*
 * Holds string configuration values in a concurrent map and serves them as strings, ints, longs or
 * booleans, with a default from the caller. init picks the Orange environment from
 * VCAliRtcConfig.serverType, starts the Orange SDK, then creates and registers an
 * OrangeConfigImpl. Values enter the map through addProperty, including from readConfig, which
 * loads a JSON snapshot from SharedPreferences. saveConfig writes the map back to the same
 * preference file and key, so the two methods form a round trip.
 */
package com.youku.videochatsdk.compliance;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taobao.orange.OConfig;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;
import com.youku.videochatsdk.utils.AliRtcConstants;
import com.youku.videochatsdk.utils.AppUtils;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class VCOrangeConfig {

    public static String TAG = "VCOrangeConfig";

    private static class SingleHolder {
        private static final VCOrangeConfig INSTANCE = new VCOrangeConfig();
    }

    public static VCOrangeConfig getInstance() {
        return VCOrangeConfig.SingleHolder.INSTANCE;
    }

    private OrangeConfigImpl mRemoteConfig;
    /**
     * Every getter reads this map. ConcurrentHashMap rejects null keys and values, so addProperty
     * needs a non-null value, and a lookup with a null key throws.
     */
    private ConcurrentHashMap<String, String> mOrangeConfMap = new ConcurrentHashMap<>();

    public void init() {
        String appkey = AliRtcConstants.mAppkey;
        String ver = AppUtils.getAppInfo().versionName;
        // ONLINE is also the fallback when serverType matches none of the three known types.
        int env = OConstant.ENV.ONLINE.getEnvMode();

        if (VCAliRtcConfig.SERVER_TYPE_ONLINE.equals(VCAliRtcConfig.serverType)) {
            env = OConstant.ENV.ONLINE.getEnvMode();
        } else if (VCAliRtcConfig.SERVER_TYPE_PREPARE.equals(VCAliRtcConfig.serverType)) {
            env = OConstant.ENV.PREPARE.getEnvMode();
        } else if (VCAliRtcConfig.SERVER_TYPE_TEST.equals(VCAliRtcConfig.serverType)) {
            env = OConstant.ENV.TEST.getEnvMode();
        }

        VCLog.d(TAG, "init appkey : " + appkey + " ,appversion : " + ver + " ,env : " + env);

        orangeInit(appkey, ver, env, "ORANGE_GROUP_PLACEHOLDER");
    }

    /**
     * Configures the Orange SDK with the app key, version, environment, update mode, server type
     * and fixed hosts, initializes it on the application, then creates and registers an
     * OrangeConfigImpl for the same application.
     */
    private void orangeInit(String appkey, String ver, int env, String group) {
        VCLog.d(TAG, "orangeInit");
        OConfig.Builder builder = new OConfig.Builder();
        builder.setAppKey(appkey).setAppVersion(ver).setEnv(env)
                .setIndexUpdateMode(OConstant.UPDMODE.O_XMD.ordinal())
                .setServerType(OConstant.SERVER.YOUKU.ordinal())
                .setProbeHosts(new String[]{
                        "acs.vendor.example",
                        "pre-acs.vendor.example",
                        "acs-alt.partner.example"})
                .setDcHost("orange.partner.example")
                .setAckHost("orange-ack.partner.example");

        OrangeConfig.getInstance().init(VCAliRtcConfig.getApplication(), builder.build());

        mRemoteConfig = new OrangeConfigImpl(VCAliRtcConfig.getApplication());
        mRemoteConfig.register();
    }

    /***
     * 添加云控配置
     * @param key :配置名
     * @param value :配置值
     */
    public void addProperty(String key, String value) {
        // Null or empty keys are skipped without any message; an existing entry with the same key
        // is overwritten.
        if (!TextUtils.isEmpty(key)) {
            mOrangeConfMap.put(key, value);
        }
    }

    /***
     * 添加云控配置
     * @param map :配置
     */
    public void addProperty(Map<String, String> map) {
        // A null map is ignored and its entries replace any existing keys. Unlike the single-entry
        // overload, keys are not checked for emptiness, and a null key or value inside the map
        // makes putAll throw NullPointerException.
        if (map == null) {
            return;
        }
        mOrangeConfMap.putAll(map);
    }

    /**
     * 获取指定key的配置信息
     *
     * @param key          配置名
     * @param defaultValue 默认值
     * @return 配置值
     */
    public String getOrangeConfValue(String key, String defaultValue) {
        // An empty stored string counts as absent, so it falls back to defaultValue just as a
        // missing key does.
        String result = mOrangeConfMap.get(key);
        if (result != null && !result.isEmpty()) {
            return result;
        }
        return defaultValue;
    }

    /**
     * 获取指定key的配置信息
     *
     * @param configkey    配置名
     * @param defaultValue 默认值
     * @return 配置值
     */
    public int getConfigIntValue(String configkey, int defaultValue) {
        // When the key is missing, the default is turned into a string and parsed back, so it
        // comes through unchanged. A stored value such as "12" gives 12, while "abc" throws
        // NumberFormatException, which is caught so that the default is returned.
        int result = defaultValue;
        String value = "";
        try {
            value = getOrangeConfValue(configkey, String.valueOf(defaultValue));
            result = Integer.parseInt(value);
        } catch (Exception e) {
            if (VCLog.isEnable()) {
                VCLog.w(TAG, "getConfigIntValue() called with: key = [" + configkey + "], defaultValue = [" + defaultValue + "]", e);
            }
        }
        return result;
    }

    /**
     * Same scheme as getConfigIntValue but with Long.parseLong; a value beyond the int range, such
     * as "5000000000", parses here but would fall back to the default in the int getter.
     */
    public long getConfigLongValue(String configkey, long defaultValue) {
        long result = defaultValue;
        String value = "";
        try {
            value = getOrangeConfValue(configkey, String.valueOf(defaultValue));
            result = Long.parseLong(value);
        } catch (Exception e) {
            if (VCLog.isEnable()) {
                VCLog.w(TAG, "getConfigIntValue() called with: key = [" + configkey + "], defaultValue = [" + defaultValue + "]", e);
            }
        }
        return result;

    }

    /**
     * Only "true", in any letter case, yields true. A missing key gives
     * String.valueOf(defaultValue), so the default survives, but a stored "1" or "yes" gives false
     * even when defaultValue is true.
     */
    public boolean getConfigBoolValue(String configkey, boolean defaultValue) {
        boolean result = defaultValue;
        String value = "";
        try {
            value = getOrangeConfValue(configkey, String.valueOf(defaultValue));
            result = ("true".equalsIgnoreCase(value));
        } catch (Exception e) {
            if (VCLog.isEnable()) {
                VCLog.w(TAG, "getConfigIntValue() called with: key = [" + configkey + "], defaultValue = [" + defaultValue + "]", e);
            }
        }
        return result;
    }

    /**
     * 读取本地缓存的orange配置项
     */
    public void readConfig(Application application) {
        // A null application means nothing is read. Stored entries are merged into the map and
        // overwrite keys of the same name that are already present; optString turns non-string
        // JSON values into their text form.
        if (application != null) {
            long start = SystemClock.elapsedRealtime();
            SharedPreferences sharedPreferences = application.getSharedPreferences("orange_key_video_data_params", Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                return;
            }
            String jsonStr = sharedPreferences.getString("orange_key_video_data_values", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    // A malformed stored string throws here before any key is added, and the
                    // exception is only printed.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        String value = jsonObject.optString(key);
                        addProperty(key, value);
                        if (VCLog.isEnable()) {
                            VCLog.e("OrangeConfig", "readConfig key : " + key + " value : " + value);
                        }
                    }
                    if (VCLog.isEnable()) {
                        VCLog.d("OrangeConfig", "readConfig : " + jsonStr + " cost time : " + (SystemClock.elapsedRealtime() - start));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (VCLog.isEnable()) {
                    VCLog.d("OrangeConfig", "readConfig empty  cost time : " + (SystemClock.elapsedRealtime() - start));
                }
            }


        }
    }

    /**
     * 保存orange配置
     */
    public void saveConfig(Application application) {
        // Writes only when the map has entries; with an empty map the snapshot saved earlier is
        // left in place.
        if (application != null) {
            long start = SystemClock.elapsedRealtime();
            SharedPreferences sharedPreferences = application.getSharedPreferences("orange_key_video_data_params", Context.MODE_PRIVATE);

            if (sharedPreferences == null) {
                return;
            }

            if (VCLog.isEnable()) {
                VCLog.e("OrangeConfig", "save map : " + mOrangeConfMap);
            }

            if (mOrangeConfMap == null || mOrangeConfMap.isEmpty()) {
                if (VCLog.isEnable()) {
                    VCLog.d("OrangeConfig", "saveConfig empty  cost time : " + (SystemClock.elapsedRealtime() - start));
                }
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : mOrangeConfMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty key or value are dropped; getOrangeConfValue would
                    // treat an empty value as absent in any case.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        try {
                            jsonObject.putOpt(key, value);
                            if (VCLog.isEnable()) {
                                VCLog.i("OrangeConfig", "save key : " + key + " value : " + value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                String jsonStr = jsonObject.toString();
                // apply() updates the preferences in memory at once and writes to disk
                // asynchronously, so the method returns before the file is written; the new
                // snapshot replaces the whole earlier one.
                sharedPreferences.edit().putString("orange_key_video_data_values", jsonStr).apply();

                if (VCLog.isEnable()) {
                    VCLog.d("OrangeConfig", "saveConfig : " + jsonStr + " cost time : " + (SystemClock.elapsedRealtime() - start));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
