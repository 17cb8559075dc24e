/*
 * Static accessors over one private SharedPreferences file, named by name, holding a user id, an
 * RTC user id, a disturb switch and a floating-window position. Each call looks the file up
 * through VCAliRtcConfig.sContext, so that context must be set before any of them is used. Getters
 * return "" or 0 when a key is absent. Setters use apply(), so the new value is visible in memory
 * at once while the disk write finishes in the background.
 */
package com.youku.videochatsdk.vcUpdateDevice;

import static android.content.Context.MODE_PRIVATE;

import com.youku.videochatsdk.utils.VCAliRtcConfig;

public class VCSharePreference {

    /**
     * Public and non-final, so reassigning it points every accessor at a different file.
     */
    public static String name = "user_device_info";

    /**
     * Reads the userId key, which saveDeviceInfo writes; VCRTCDeviceInfo fills it with the
     * server-returned id.
     */
    public static String getDeviceInfo() {
        return VCAliRtcConfig.sContext.getSharedPreferences(name,
                MODE_PRIVATE).getString("userId", "");
    }

    public static void saveDeviceInfo(String deviceInfo) {
        VCAliRtcConfig.sContext.getSharedPreferences(name, MODE_PRIVATE)
                .edit()
                .putString("userId", deviceInfo)
                .apply();
    }

    public static String getRTCUsrID() {
        return VCAliRtcConfig.sContext.getSharedPreferences(name,
                MODE_PRIVATE).getString("rtcUserId", "");
    }

    public static void saveRTCUserId(String rtcUserId) {
        VCAliRtcConfig.sContext.getSharedPreferences(name, MODE_PRIVATE)
                .edit()
                .putString("rtcUserId", rtcUserId)
                .apply();
    }

    public static int getDisturbSwitch() {
        return VCAliRtcConfig.sContext.getSharedPreferences(name,
                MODE_PRIVATE).getInt("disturbSwitch", 0);
    }

    public static void saveDisturbSwitch(int disturbSwitch) {
        VCAliRtcConfig.sContext.getSharedPreferences(name, MODE_PRIVATE)
                .edit()
                .putInt("disturbSwitch", disturbSwitch)
                .apply();
    }

    public static int getFlowWindowPostion() {
        return VCAliRtcConfig.sContext.getSharedPreferences(name,
                MODE_PRIVATE).getInt("minFlowWinPosition", 0);
    }

    public static void saveFlowWindowPostion(int postion) {
        VCAliRtcConfig.sContext.getSharedPreferences(name, MODE_PRIVATE)
                .edit()
                .putInt("minFlowWinPosition", postion)
                .apply();
    }
}
