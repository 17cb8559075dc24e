/*
 * Plain holder of five strings, one per column; even the version code and flags are kept as text.
 */
package com.yunos.tv.entity;

/**
 * One row of the appSyncFailure table: an app whose state failed to sync.
 */
public class AppSyncFailureItemdb {
    public String packageName;
    public String versionCode;
    public String versionName;
    public String curStatus;
    public String isFromAppStore;
}
