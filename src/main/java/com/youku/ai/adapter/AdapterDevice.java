/*
 * Static helpers that return a system info string, the device id (utdid) held by the shared Mtop
 * instance, and the TTID from MTopManager.
 */
package com.youku.ai.adapter;

import com.youku.mtop.MTopManager;
import com.youku.mtop.common.SystemInfo;

public class AdapterDevice {
    /**
     * 获取系统信息
     */
    public static String getSystemInfo() {
        return new SystemInfo().toString();
    }

    /**
     * 获取deviceId
     */
    public static String getDeviceId() {
        return MTopManager.getMtopInstance().getUtdid();
    }

    /**
     * 获取TTID
     */
    public static String getTtid() {
        return MTopManager.getTtid();
    }
}
