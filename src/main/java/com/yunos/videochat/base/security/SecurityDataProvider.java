/*
 * Contract that backs SecurityDataManager: one-time initialisation, fixed-value lookup by key, and
 * dynamic string read and write.
 */
package com.yunos.videochat.base.security;

/**
 * 数据保存接口
 */
public interface SecurityDataProvider {
    public void init();
    public String getValueByKey(String key);
    public String getDynamicString(String key);
    public int setDynamicString(String key, String value);
}
