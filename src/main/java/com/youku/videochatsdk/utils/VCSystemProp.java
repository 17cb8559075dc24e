/*
 * Reads and writes Android system properties through reflection on android.os.SystemProperties. It
 * also derives cached device facts from them: a model string, a UUID, and whether the system
 * carries the yunos markers. init resolves the reflected class and methods on the first get or set
 * and keeps them in static fields shared by every caller.
 */
package com.youku.videochatsdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.yunos.tvtaobao.uuid.CloudUUID;

import java.lang.reflect.Method;

public class VCSystemProp {

    private static Class<?> mClassType = null;
    private static Method mSetMethod = null;
    private static Method mGetMethod = null;
    private static int mIsYunos = -1;
    static String cachedUUID = null;
    private static String stDeviceModel=null;

    /**
     * Errors are printed, not thrown; if resolution fails, get and set fail inside their own try
     * blocks instead.
     */
    private static void init() {
        try {
            if(mClassType == null) {
                mClassType = Class.forName("android.os.SystemProperties");
                mSetMethod = mClassType.getDeclaredMethod("set", new Class[]{String.class, String.class});
                mGetMethod = mClassType.getDeclaredMethod("get", new Class[]{String.class, String.class});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void set(String key, String value) {
        init();
        try {
            mSetMethod.invoke(mClassType, new Object[]{key, value});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns def when reflection is unavailable or the call throws, because result starts as def
     * and is replaced only on success.
     */
    public static String get(String key, String def) {
        init();
        Object result = def;
        try {
            result = mGetMethod.invoke(mClassType, new Object[]{key, def});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (String) result;
    }

    /**
     * 获取用户的机型
     */
    public static String getDeviceModel() {

        // Computed once per process, then served from stDeviceModel.
        if(stDeviceModel!=null) return stDeviceModel;

        String strModel = Build.MODEL;

        // An empty or "unknown" Build.MODEL falls back to the ro.product.model property.
        if (TextUtils.isEmpty(strModel)
                || "unknown".equalsIgnoreCase(strModel)) {
            strModel = get("ro.product.model", "");
        }

        // For some model names, matched ignoring case, a property value is appended to tell
        // devices apart, e.g. model M with device value D becomes "M_prefix_D".
        if ("VIDAA_TV".equalsIgnoreCase(strModel)) { // VIDAA_TV
            String deviceValue = get("ro.product.device", "");
            strModel = strModel + "_prefix_" + deviceValue;
        } else if ("长虹智能电视".equalsIgnoreCase(strModel)
                || "ChangHong Android TV".equalsIgnoreCase(strModel)) {
            String build_id_value = get("ro.build.id", "");
            strModel = "changhong_prefix_" + build_id_value;
        } else if ("FFALCON Android TV".equalsIgnoreCase(strModel)
                || "TCL Android TV".equalsIgnoreCase(strModel)) {
            // Falls back to ro.build.id when the hardware version property is empty.
            String hw_version_value = get("ro.hardware.version_id", "");
            if (TextUtils.isEmpty(hw_version_value)) {
                hw_version_value = get("ro.build.id", "");
            }
            strModel = strModel + "_prefix_" + hw_version_value;
        }
        stDeviceModel=strModel;
        return stDeviceModel;
    }

    /**
     * Caches the first CloudUUID result and substitutes a fixed constant when it is empty. If the
     * library throws, the Throwable is swallowed and null is returned, and the next call tries
     * again.
     */
    public static String getUUID() {
        try {
            if(cachedUUID==null) {
                cachedUUID = CloudUUID.getCloudUUID();
                if(TextUtils.isEmpty(cachedUUID)){
                    cachedUUID = "32CF0BD8B69435E2FAADECD2CCD0D3FC"; //32位空的
                }
            }
        } catch (Throwable e) {
        }
        return cachedUUID;
    }

    public static String getSystemType() {
        return checkIsYunos() ?"yunos": "Android";
    }

    public static boolean checkIsYunos() {
        // mIsYunos stays -1 until the first check, then holds 1 or 0 for the rest of the process.
        if(mIsYunos == -1) {
            String isYunos = get("persist.sys.yunosflag", "0");
            if("1".equals(isYunos)) {
                mIsYunos = 1;
            } else {
                // Each probe uses the literal "null" as its default, so any of the three
                // properties returning another value marks the system as yunos.
                String yunosModel = get("ro.yunos.product.model", "null");
                if("null".equals(yunosModel)) {
                    yunosModel = get("ro.yunos.product.chip", "null");
                }

                if("null".equals(yunosModel)) {
                    yunosModel = get("ro.yunos.version.release", "null");
                }

                if("null".equals(yunosModel)) {
                    mIsYunos = 0;
                } else {
                    mIsYunos = 1;
                }
            }
        }

        return mIsYunos == 1;
    }
}
