/*
 * Plain data holder for one monitored device: display name, id, status code, keys, peer version,
 * last picture time and account ids. Each field has a getter and a setter, and toString prints
 * every field.
 */
package com.yunos.tvhelper.ui.homemonitor.monitor;

public class MonitorInfo {
    private String mDisplayName;
    private String mDeviceId;
    /**
     * Holds DevStatus.getInt() values, for example OFFLINE gives 1; the setter accepts any int
     * without checking it.
     */
    private int    mDevStatus;
    private String mDeviceKey;
    private String peerVersion;
    private long mLastPicTime;
    private String mKP;
    private String mTaobaoId;
    private String mHavanaid;

    public MonitorInfo() {

    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getDevStatus() {
        return mDevStatus;
    }

    public void setDevStatus(int mDevStatus) {
        this.mDevStatus = mDevStatus;
    }

    public String getDeviceKey() { return mDeviceKey;}

    public void setDeviceKey(String deviceKey) { mDeviceKey = deviceKey;}

    public String getPeerVersion() { return peerVersion;}

    public void setPeerVersion(String peerVersion) { this.peerVersion = peerVersion;}

    public long getLastPicTime() {
        return mLastPicTime;
    }

    public void setLastPicTime(long mLastPicTime) {
        this.mLastPicTime = mLastPicTime;
    }

    /*
     * public key get
     */
    public String getKP() {
        return mKP;
    }

    public void setKP(String enrkp) {
        this.mKP = enrkp;
    }

    /*
     * parter taobaoid for ever peer
     */
    public String getTaobaoId() {
        return mTaobaoId;
    }

    public void setTaobaoId(String taobaoId) {
        this.mTaobaoId = taobaoId;
    }
    public String getHavanaid() {
        return mHavanaid;
    }

    public void setHavanaid(String havanaId) {
        this.mHavanaid = havanaId;
    }

    /**
     * Null fields appear as the text null, and string fields are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "MonitorInfo{" +
                "mDisplayName='" + mDisplayName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mDevStatus=" + mDevStatus +
                ", mDeviceKey='" + mDeviceKey + '\'' +
                ", peerVersion='" + peerVersion + '\'' +
                ", mLastPicTime=" + mLastPicTime +
                ", mKP='" + mKP + '\'' +
                ", mTaobaoId='" + mTaobaoId + '\'' +
                ", mHavanaid='" + mHavanaid + '\'' +
                '}';
    }

    /**
     * Maps each state to an int from 0 to 5; getInt supplies the value setDevStatus expects, as
     * the mock list in MonitorController uses ONLINE and OFFLINE.
     */
    public static enum  DevStatus {
        ONLINE(0),
        OFFLINE(1),
        CAMERA_OFF(2),
        MONITOR_DISABLE(3),
        CONNECTING(4),
        NOT_GRANTED(5);

        int alias;

        DevStatus(int alias) {
            this.alias = alias;
        }

        public int getInt() {
            return this.alias;
        }
    }
}
