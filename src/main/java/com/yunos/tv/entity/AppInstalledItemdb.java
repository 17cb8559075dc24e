/*
 * Plain holder whose fields mirror the appInstalled columns plus iconUrl and appType. Those two
 * come from outside the row, and appType is the integer code AppTypeEnum gives.
 */
package com.yunos.tv.entity;

/**
 * One row of the appInstalled table, joined with the app's icon and type where known.
 */
public class AppInstalledItemdb {
    public String packageName;
    public String appName;
    public long lastOpenTime;
    public int openCount;
    public long installTime;
    public int versionCode;
    public String versionName;
    public long size;
    public int isSystem;
    public String recommendDesc;
    public String iconUrl;
    public int appType;
}
