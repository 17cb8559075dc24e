/*
 * Holds what is known about one discovered device; DeviceIPDetectMgr fills name, UUID, model, IP
 * and projection port from a login response, and toString prints them for logging.
 */
package com.yunos.tvhelper.devmgr;

public class DevInfo {
    public DevMgr.DevSource mSource;
    public String mDevUUID;
    public String mDevName;
    public String mModel;
    private String mIp;
    public int mProjectionPort;

    public String getIp() {
        return mIp;
    }

    public void setIp(final String ip) {
        mIp = ip;
    }

    @Override
    public String toString() {
        return "[name: " + mDevName + ", ip: " + mIp + ", model: " + mModel + ", source: " + mSource + ", port: " + mProjectionPort + "]";
    }
}
