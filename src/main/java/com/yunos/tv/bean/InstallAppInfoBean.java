/*
 * Mutable record of one installed app with plain getters and setters and no checks. Every field
 * keeps its Java default (null, 0 or false) until it is set.
 */
package com.yunos.tv.bean;

/**
 * An installed app as reported by the package scan, ready to be written to the appInstalled table.
 */
public class InstallAppInfoBean {
    private String packageName;
    private String name;
    private long installTime;
    /**
     * Only versionCode orders numerically; versionName is free text.
     */
    private int versionCode;
    private String versionName;
    private long size;
    private boolean system;
    private String recommendDesc;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getRecommendDesc() {
        return recommendDesc;
    }

    public void setRecommendDesc(String recommendDesc) {
        this.recommendDesc = recommendDesc;
    }
}
