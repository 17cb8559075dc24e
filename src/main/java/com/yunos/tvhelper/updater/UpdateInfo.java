/*
 * Holds the update server's answer as a plain bean with a getter and setter per field. Nothing is
 * checked, so any field may be null or unset until a caller fills it.
 */
package com.yunos.tvhelper.updater;

/**
 * What the update server says about the newest version: its code (-1 when there is none), the
 * text shown to the user, where to fetch the apk and the apk's SHA-1 and signature.
 */
public class UpdateInfo {
    /**
     * Starts at Java's default of 0, not -1, so a no-update answer must set -1 itself.
     */
    private int mVersionCode;
    private String mDescription;
    private String mUpdateUrl;
    private String mSha1;
    private String mSign;

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        mUpdateUrl = updateUrl;
    }

    public String getSha1() {
        return mSha1;
    }

    public void setSha1(String sha1) {
        mSha1 = sha1;
    }

    public String getSign() {
        return mSign;
    }

    public void setSign(String sign) {
        mSign = sign;
    }
}
