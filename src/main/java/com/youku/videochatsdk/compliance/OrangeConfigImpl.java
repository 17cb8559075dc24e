/*
 * Connects the Orange remote-config SDK to the IRemoteConfig interface. register subscribes one
 * listener to eight namespaces. Each update copies that namespace's key/value pairs into
 * VCOrangeConfig and then asks it to save, using the stored Application. A static check made when
 * the class loads looks for the OrangeConfig class; if it is absent, the SDK-facing methods log
 * and return early or return null. mRemoteConfigMap holds only the most recently fetched
 * namespace's map.
 */
package com.youku.videochatsdk.compliance;

import android.app.Application;
import android.text.TextUtils;

import anetwork.channel.config.IRemoteConfig;

import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;
import com.youku.videochatsdk.utils.VCLog;

import java.util.Map;

public class OrangeConfigImpl implements IRemoteConfig {
    private static final String TAG = "OrangeConfigImpl";
    private Application mContext;
    private Map<String, String> mRemoteConfigMap = null;
    /**
     * Set once when the class loads; it is false when Class.forName cannot find the Orange class,
     * and in that case the methods below skip every OrangeConfig call.
     */
    private static boolean mOrangeValid = false;
    static {
        try {
            Class.forName("com.taobao.orange.OrangeConfig");
            mOrangeValid = true;
        } catch (Exception e) {
            mOrangeValid = false;
        }
    }

    // 默认配置
    public static final String OTTVIDEOCHAT_ORANGE_GROUP = "ottvideochat_orange_group";
    public static final String OTTVIDEOCHAT_VIP_ORANGE_GROUP = "ottvideochat_vip_orange_group";
    public static final String OTTVIDEOCHAT_EXTEND_0_GROUP = "ottvideochat_extend_0_group";
    public static final String OTTVIDEOCHAT_EXTEND_1_GROUP = "ottvideochat_extend_1_group";
    public static final String OTTVIDEOCHAT_EXTEND_2_GROUP = "ottvideochat_extend_2_group";
    public static final String OTTVIDEOCHAT_EXTEND_3_GROUP = "ottvideochat_extend_3_group";
    public static final String OTTVIDEOCHAT_EXTEND_4_GROUP = "ottvideochat_extend_4_group";
    public static final String OTTVIDEOCHAT_EXTEND_5_GROUP = "ottvideochat_extend_5_group";

    public OrangeConfigImpl(Application context) {
        this.mContext = context;
    }

    @Override
    public void register() {
        if (!mOrangeValid) {
            VCLog.w(TAG, "no orange sdk", null);
            return ;
        }
        try {
            OrangeConfig.getInstance().registerListener(
                new String[] {
                    OTTVIDEOCHAT_ORANGE_GROUP,
                    OTTVIDEOCHAT_VIP_ORANGE_GROUP,
                    OTTVIDEOCHAT_EXTEND_0_GROUP,
                    OTTVIDEOCHAT_EXTEND_1_GROUP,
                    OTTVIDEOCHAT_EXTEND_2_GROUP,
                    OTTVIDEOCHAT_EXTEND_3_GROUP,
                    OTTVIDEOCHAT_EXTEND_4_GROUP,
                    OTTVIDEOCHAT_EXTEND_5_GROUP
                },
                new OConfigListener() {
                    @Override
                    public void onConfigUpdate(String namespace, Map<String, String> config) {
                        // Copies the properties first and then persists them, so saveConfig sees
                        // the new values. The map passed in is ignored; the values are fetched
                        // again through getConfigs.
                        OrangeConfigImpl.this.onConfigUpdate(namespace);

                        VCOrangeConfig.getInstance().saveConfig(OrangeConfigImpl.this.mContext);
                    }
                }, false
            );
        } catch (Exception e) {
            VCLog.e(TAG, "register fail", e);
        }
    }

    @Override
    public void unRegister() {
        if (!mOrangeValid) {
            VCLog.w(TAG, "no orange sdk", null);
            return ;
        }
        // Unlike register, this call is not wrapped in try/catch, so an exception from the SDK
        // reaches the caller.
        OrangeConfig.getInstance().unregisterListener(
            new String[] {
                OTTVIDEOCHAT_ORANGE_GROUP,
                OTTVIDEOCHAT_VIP_ORANGE_GROUP, 
                OTTVIDEOCHAT_EXTEND_0_GROUP,
                OTTVIDEOCHAT_EXTEND_1_GROUP,
                OTTVIDEOCHAT_EXTEND_2_GROUP,
                OTTVIDEOCHAT_EXTEND_3_GROUP,
                OTTVIDEOCHAT_EXTEND_4_GROUP,
                OTTVIDEOCHAT_EXTEND_5_GROUP
            }
        );
        // Clears the Application reference that the update listener passes to saveConfig.
        mContext = null;
    }

    @Override
    public String getConfig(String... args) {
        if (!mOrangeValid) {
            VCLog.w(TAG, "no orange sdk", null);
            return null;
        }
        try {
            // Reads the first three varargs in order. With fewer than three, an
            // ArrayIndexOutOfBoundsException is thrown, caught, and turned into null.
            return OrangeConfig.getInstance().getConfig(args[0], args[1], args[2]);
        } catch (Exception e) {
            VCLog.e(TAG, "get config failed!", e);
        }
        return null;
    }

    public Map<String, String> getConfigs(String args) {
        if (!mOrangeValid) {
            VCLog.w(TAG, "no orange sdk", null);
            return null;
        }
        try {
            // Returns the whole key/value map for one namespace, or null when the SDK is missing
            // or throws.
            return OrangeConfig.getInstance().getConfigs(args);
        } catch (Exception e) { 
            VCLog.e(TAG, "get configs failed!", e);
        }
        return null;
    }

    @Override
    public void onConfigUpdate(String namespace) {
        VCLog.d(TAG, "namespace config update: " + namespace);

        // The VIP group is registered but is not listed here, so its updates copy nothing and only
        // trigger saveConfig in the listener.
        if (OTTVIDEOCHAT_ORANGE_GROUP.equals(namespace)
            || OTTVIDEOCHAT_EXTEND_0_GROUP.equals(namespace)
            || OTTVIDEOCHAT_EXTEND_1_GROUP.equals(namespace)
            || OTTVIDEOCHAT_EXTEND_2_GROUP.equals(namespace)
            || OTTVIDEOCHAT_EXTEND_3_GROUP.equals(namespace)
            || OTTVIDEOCHAT_EXTEND_4_GROUP.equals(namespace)
            || OTTVIDEOCHAT_EXTEND_5_GROUP.equals(namespace)) {

            // The previous map is cleared and dropped before the fetch, so the field only ever
            // holds the latest matching namespace's entries.
            if (mRemoteConfigMap != null) {
                mRemoteConfigMap.clear();
                mRemoteConfigMap = null;
            }
            mRemoteConfigMap = getConfigs(namespace);
            VCLog.i(TAG, " ");

            // A null map, from a missing SDK or a failed fetch, leaves VCOrangeConfig untouched.
            if (mRemoteConfigMap == null) {
                return;
            }

            for (Map.Entry<String, String> entry : mRemoteConfigMap.entrySet()) {
                // Entries with a null or empty key are skipped; values are passed on as they are,
                // including null.
                if (entry != null
                    && !TextUtils.isEmpty(entry.getKey())) {
                    VCOrangeConfig.getInstance().addProperty(entry.getKey(), entry.getValue());
                    VCLog.d(TAG, "onConfigUpdate key:" + entry.getKey() + ", value:" + entry.getValue());
                }
            }
        }
    }
}
