/*
 * Stores and fetches secured key/value strings through a single lazily created instance that
 * forwards each call to a pluggable SecurityDataProvider. Callers should set the provider with
 * setSecurityDataProvider before calling init or any getter. Until then, init does nothing, both
 * getters return null and setDynamicString returns 0.
 */
package com.yunos.videochat.base.security;

/**
 * 数据保存类
 */
public final class SecurityDataManager {
    private static final String TAG = SecurityDataManager.class.getName();

    private static SecurityDataManager instance = null;

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static SecurityDataManager getInstance() {
        if (instance == null) {
            instance = new SecurityDataManager();
        }
        return instance;
    }

    /**
     * The only backing store. It can be replaced at any time, and later calls then go to the new
     * provider.
     */
    private SecurityDataProvider dataProvider;

    private SecurityDataManager() {
    }

    public void setSecurityDataProvider(SecurityDataProvider provider) {
        dataProvider = provider;
    }

    public void init() {
        if (dataProvider != null) {
            dataProvider.init();
        }
    }

    public String getValueByKey(String key) {
        String val = null;
        if (dataProvider != null) {
            val = dataProvider.getValueByKey(key);
        }
        return val;
    }

    public String getDynamicString(String key) {
        String val = null;
        if (dataProvider != null) {
            val = dataProvider.getDynamicString(key);
        }
        return val;
    }

    /**
     * Returns the provider's int result as-is, or 0 when no provider is set.
     */
    public int setDynamicString(String key, String value) {
        int val = 0;
        if (dataProvider != null) {
            val = dataProvider.setDynamicString(key, value);
        }
        return val;
    }
}
