/*
 * A facade for reading configuration: the *4Org getters forward to the VCOrangeConfig singleton's
 * key-value map, and the *4Com getters forward to TVCompliance.getProperty.
 */
package com.youku.videochatsdk.compliance;

/**
 * 用于读取云端配置的入口类。
 */
public class VCCloudConfig {
    /**
     * The holder idiom gives one lazily created instance; the class keeps no state of its own.
     */
    private static class SingleHolder {
        private static final VCCloudConfig INSTANCE = new VCCloudConfig();
    }

    public static VCCloudConfig getInstance() {
        return VCCloudConfig.SingleHolder.INSTANCE;
    }


    /**
     * 获取指定key的配置信息
     *
     * @param configkey    配置名
     * @param defaultValue 默认值
     * @return 配置值
     */
    public int getConfigIntValue4Org(String configkey, int defaultValue) {
        // Parsing and fallback happen in VCOrangeConfig: a missing, empty or unparsable value
        // yields defaultValue.
        return VCOrangeConfig.getInstance().getConfigIntValue(configkey, defaultValue);
    }

    public long getConfigLongValue4Org(String configkey, long defaultValue) {
        return VCOrangeConfig.getInstance().getConfigLongValue(configkey, defaultValue);

    }

    public boolean getConfigBoolValue4Org(String configkey, boolean defaultValue) {
        return VCOrangeConfig.getInstance().getConfigBoolValue(configkey, defaultValue);
    }

    /**
     * 获取指定key的配置信息
     *
     * @param key          配置名
     * @param defaultValue 默认值
     * @return 配置值
     */
    public String getCloudConfig4Org(String key, String defaultValue) {
        // Returns defaultValue when the key is absent or maps to an empty string.
        return VCOrangeConfig.getInstance().getOrangeConfValue(key, defaultValue);
    }

    /**
     * 获取指定key的配置信息
     *
     * @param key          配置名
     * @param defaultValue 默认值
     * @return 配置值
     */
    public String getCloudConfig4Com(String key, String defaultValue) {
        return getCloudConfig4Compliance(key, defaultValue);
    }

    /**
     * 精细化管控获取配置
     */
    public String getCloudConfig4Com(String key) {
        // This overload passes an empty string to TVCompliance.getProperty as the default value.
        return getCloudConfig4Compliance(key);
    }

    /**
     * 精细化管控获取配置
     */
    private String getCloudConfig4Compliance(String key, String defaultValue) {
        return TVCompliance.getProperty(key, defaultValue);
    }

    /**
     * 精细化管控获取配置
     */
    private String getCloudConfig4Compliance(String key) {
        return TVCompliance.getProperty(key, "");
    }
}
