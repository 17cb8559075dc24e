/*
 * Plain string holder for one app entry, with its package name, SHA-1 value and type labels.
 */
package com.yunos.tvhelper.ui.appstore.data;

/**
 * App Info with type
 */
public class AppInfoWithTypeDO {
    public String appName;
    public String appLogo;
    public String appUrl;
    public String packageName;
    public String sha1;
    public String sourceType;
    public String appType;
}
