/*
 * Gathers device identifiers and hardware details for analytics fields, reading Android Build
 * fields, system properties through SystemProp, and the CloudUUID and UTDevice libraries. UUID,
 * UTDID and MAC values are kept in static fields so later calls can skip the lookup. Property
 * reads go through the two getSystemProperties overloads, which log each key and value while
 * VCAliRtcConfig.DEBUG_CONFIG_LOG is true.
 */
package com.youku.videochatsdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.yunos.tv.common.utils.SystemProp;
import com.yunos.tvtaobao.uuid.CloudUUID;

import java.net.NetworkInterface;
import java.util.HashMap;

public class VCSystemProUtils {

    private static final String TAG = "VCSystemProUtils";

    public static String walnmac = "wlan0";
    public static String ethmac = "eth0";
    public static String mUTDID = "";
    public static String mUUID = "";
    private static HashMap<String, String> macCacheMap = new HashMap<String, String>();

    /**
     * Initialises CloudUUID before getUUID queries it and pre-fills mUTDID; a failure is printed
     * and leaves mUTDID unchanged.
     */
    public static void initUUID(Context context) {
        try {
            CloudUUID.init(context, true);
            mUTDID = UTDevice.getUtdid(context);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the cached UUID when it is non-empty; otherwise it queries CloudUUID and stores the
     * result, so an empty result is requested again on the next call. A null result or an
     * exception yields "".
     */
    public static String getUUID() {
        if (!TextUtils.isEmpty(mUUID)) {
            return mUUID;
        }
        String uuid = "";
        try {
            uuid = CloudUUID.getCloudUUID();
            mUUID = uuid;
        }catch (Exception e) {
            e.printStackTrace();
        }
        VCLog.d(TAG, "getUUID : " + uuid);
        if (TextUtils.isEmpty(uuid)) {
            uuid = "";
        }
        return uuid;
    }

    /**
     * Build.MODEL is used only when SystemProp.getDeviceModel throws, not when it returns an empty
     * value.
     */
    public static String getDeviceModel() {
        String model = "";
        try {
            model = SystemProp.getDeviceModel();
        }catch (Exception e) {
            e.printStackTrace();
            model = Build.MODEL;
        }

        return model;
    }

    /**
     * An empty cache triggers a lookup with the application context from VCAliRtcConfig, which
     * initConfig sets.
     */
    public static String getUtdid() {
        VCLog.d(TAG, "getUtdid : " + mUTDID);
        if (!TextUtils.isEmpty(mUTDID)) {
            return mUTDID;
        }
        mUTDID = UTDevice.getUtdid(VCAliRtcConfig.getApplicationContext());
        return mUTDID;
    }

    /**
     * Uses "" as the default; with config logging on, the lookup is logged twice, once here and
     * once in the two-argument overload.
     */
    public static String getSystemProperties(String key) {
        String val = getSystemProperties(key, "");
        if(VCAliRtcConfig.DEBUG_CONFIG_LOG) {
            VCLog.i(TAG, "getSystemProperties key=" + key + "; value=" + val);
        }
        return val;
    }

    public static String getSystemProperties(String key, String defaultValue) {
        String value = SystemProp.get(key, defaultValue);
        if(VCAliRtcConfig.DEBUG_CONFIG_LOG) {
            VCLog.i(TAG, "getSystemProperties key=" + key + "; value=" + value + "; defVal=" + defaultValue);
        }
        return value;
    }

    /**
     * Tries four sources in order and keeps the first non-empty one: ro.yunos.product.chip,
     * ro.board.platform, ro.hardware, then Build.HARDWARE. The final check turns a null into "".
     */
    public static String getDeviceChip() {
        String chip = getSystemProperties("ro.yunos.product.chip");
        if (TextUtils.isEmpty(chip)) {
            chip = getSystemProperties("ro.board.platform");
        }

        if (TextUtils.isEmpty(chip)) {
            chip = getSystemProperties("ro.hardware");
        }

        if(TextUtils.isEmpty(chip)) {
            chip = Build.HARDWARE;
        }

        if (TextUtils.isEmpty(chip)) {
            chip = "";
        }

        return chip;
    }

    /**
     * Unlike getDeviceChip, this getter and the ones below try the Build field first and read the
     * system property only when that field is empty.
     */
    public static String getRoHardware() {
        String hardware = Build.HARDWARE;
        if (TextUtils.isEmpty(hardware)) {
            hardware = getSystemProperties("ro.hardware");
        }
        return hardware;
    }

    public static String getRoBoardPlatform() {
        String boardPlatform = Build.BOARD;
        if(TextUtils.isEmpty(boardPlatform)) {
            boardPlatform = getSystemProperties("ro.board.platform");
        }
        return boardPlatform;
    }

    public static String getRoBuildFingerprint() {
        String roBuildFingerprint = Build.FINGERPRINT;
        if(TextUtils.isEmpty(roBuildFingerprint)) {
            roBuildFingerprint = getSystemProperties("ro.build.fingerprint");
        }
        return roBuildFingerprint;
    }

    public static String getRoProductDevice() {
        String roProductDevice = Build.DEVICE;
        if(TextUtils.isEmpty(roProductDevice)) {
            roProductDevice = getSystemProperties("ro.product.device");
        }
        return roProductDevice;
    }

    public static String getRoProductBrand() {
        String roProdcutBrand = Build.BRAND;
        if(TextUtils.isEmpty(roProdcutBrand)) {
            roProdcutBrand = getSystemProperties("ro.product.brand");
        }
        return roProdcutBrand;
    }

    /**
     * Returns the interface's hardware address as uppercase hex with no separators. It returns the
     * literal string "null" when the interface or its address is missing, or when an error occurs.
     */
    public static String getMacAddress(String itfName) {
        if (macCacheMap != null && !TextUtils.isEmpty(itfName) && macCacheMap.containsKey(itfName)
                && TextUtils.isEmpty(macCacheMap.get(itfName))) {
            return macCacheMap.get(itfName);
        }
        String mac = "null";
        NetworkInterface intf = null;
        try {
            intf = NetworkInterface.getByName(itfName);
            if (intf == null) {
                return mac;
            }
            byte[] macbuf = intf.getHardwareAddress();
            if (macbuf == null) {
                return mac;
            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < macbuf.length; i++) {
                // Masking turns the signed byte into 0 to 255, e.g. byte -1 becomes 255 and hex
                // "ff"; single digits get a leading zero, so six bytes give twelve characters.
                String hex = Integer.toHexString(macbuf[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex);
            }
            mac = sb.toString().toUpperCase();
            // Only non-empty results are stored, so a lookup that finds nothing is repeated on the
            // next call.
            if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(itfName)) {
                macCacheMap.put(itfName, mac);
            }

        } catch (Exception e) {
        }
        return mac;
    }

    public static String getSDKType() {
        // SDK_TYPE 0 reports the phone type; every other value reports the TV type.
        if(AliRtcConstants.SDK_TYPE == 0) {
            return "PHONE_ANDROID";
        }else {
            return "OTT_TV";
        }
    }

    public static String getLicense() {
        String lic = "1";
        return lic;
    }
}
