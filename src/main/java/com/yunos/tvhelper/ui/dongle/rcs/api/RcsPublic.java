/*
 * Declares the public settings contract for the dongle. Each ISetting command returns a boolean
 * right away, while system information arrives later through SystemInfoCallback as an ISystemInfo
 * whose supported resolutions are IResolution entries.
 */
package com.yunos.tvhelper.ui.dongle.rcs.api;

import java.util.List;

public class RcsPublic {

    public interface IResolution {
        int getResolution();

        String getDes();
    } // interface IResolution

    public interface ISystemInfo {

        String getSN();

        String getUUID();

        String getMac();

        String getIP();

        String getFirmwareVersion();

        String getCurrentResolution();

        List<RcsPublic.IResolution> getSupportResolutions();
    } // interface ISystemInfo

    public static interface SystemInfoCallback {
        void onGetSystemInfo(ISystemInfo info);
    } // interface SystemInfoCallback

    public interface ISetting {

        public static final String RC_PACKAGE_NAME = "com.yunos.tv.yingshi.boutique";
        /**
         * Name of the IDC module key that RcsSetting sends every command to.
         */
        public static final String SETTING_KEY_NAME = "com.ali.ott.dongle.setting";

        /**
         * Written as the "category" field of every outgoing packet by BaseRcsPacket.pre_encode.
         */
        public static final String IMMERSIVE_CATEGORY_NAME = "immersive";

        boolean adjustSize(int largeType);

        boolean adjustResolution(int resolution);

        boolean reboot();

        boolean reconnect();

        boolean factoryReset();

        /**
         * Returns whether the request could be sent; the reply itself is delivered through
         * registered SystemInfoCallback objects.
         */
        boolean getSysInfo();

        boolean netDiagnosis();

        void registerSystemInfoCallback(RcsPublic.SystemInfoCallback systemInfoCallback);

        void unregisterSystemInfoCallback(RcsPublic.SystemInfoCallback systemInfoCallback);
    }
}
