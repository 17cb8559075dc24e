/*
 * Package and device helpers. They check whether a package is installed and whether an upgrade APK
 * sits in the upgrade directory. They switch apps on or off through PackageManager, and they
 * classify the device from the DEVICE_TYPE meta-data in this app's manifest. The device type is
 * read once and kept in a static field that all the isX checks share.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ApkUtils {

    private static String TAG = "ApkUtils";
    private static String apkPath;
    private static File apk;
    private static String deviceType;

    /**
     * Fetches the full installed-package list on each call and compares names ignoring case; a
     * null pkgName never matches, so the result is false.
     */
    public static boolean checkApkExist(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for(int i=0; i<packageInfos.size(); i++){
            if(packageInfos.get(i).packageName.equalsIgnoreCase(pkgName))
                return true;
        }
        return false;
    }

    /**
     * Every exception inside is caught, so any failure gives false even though IOException is
     * declared.
     */
    public static boolean isUpdateApkExists() throws IOException {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG,"isApkExists():");
        try {
            // apkPath and apk are static and are overwritten on each call.
            apkPath = FileUtils.getUpgradeApkFilePath(BusinessConfig.getApplicationContext());
            apk = new File(apkPath);
            if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG,"apk file path:" + apkPath);
            // The path must be an existing directory; a path that points to a plain file gives
            // false.
            if (null == apk || !apk.exists() || !apk.isDirectory()) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG,"==apk file no exists, isApkLegal:");
                return false;
            }
            File[] apkFiles = apk.listFiles();
            if (null != apkFiles && apkFiles.length > 0) {
                for (int i = 0; i < apkFiles.length; i++) {
                    String name = "";
                    if (null != apkFiles[i]) {
                        name = apkFiles[i].getName();
                    }
                    if (!TextUtils.isEmpty(name)) {
                        // Substring match: for example, a name like x_CIBN_APK_1.apk.tmp also
                        // counts. The first match returns true.
                        if (name.contains("CIBN_APK_") && name.contains(".apk")) {
                            if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG,"apk exists, isApkLegal:");
                            return true;
                        }
                    }
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG,name + "==apk no exists, isApkLegal:");
                }
            } else {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG,"==apk no exists, lenth 0 isApkLegal:");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 禁用App
     */
    public static void disabledApp(Context context, String pkgName) {
        // setApplicationEnabledSetting needs permission to change component state, normally held
        // by system apps; without it the SecurityException reaches the caller. DONT_KILL_APP
        // leaves the target's process running.
        if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d("", "dev-disabledApp:" + pkgName);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setApplicationEnabledSetting(pkgName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 打开App
     */
    public static void openApp(Context context, String pkgName) {
        // Only sets the enabled state; it does not launch anything.
        if (LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d("", "dev-openApp:" + pkgName);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setApplicationEnabledSetting(pkgName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    //设备类型

    public static boolean isTV(Context context) {
        String type = getDeviceTypeMeta(context);
        // The literal comes first, so a null type gives false.
        return "TV".equals(type);
    }

    public static boolean isYOUKUTV(Context context) {
        String type = getDeviceTypeMeta(context);
        return "YOUKUTV".equals(type);
    }

    public static boolean isALLIANCE(Context context) {
        String type = getDeviceTypeMeta(context);
        Log.d("", "dev-isALLIANCE:" + type);
        if (type == null) {
            return false;
        }
        // Substring test, so ALLIANCE_TV, ALLIANCE_PJ and any other value containing ALLIANCE all
        // return true.
        return type.contains("ALLIANCE");
    }

    public static boolean isALLIANCE_TV(Context context) {
        String type = getDeviceTypeMeta(context);
        Log.d("", "dev-ALLIANCE_TV:" + type);
        return "ALLIANCE_TV".equals(type);
    }

    public static boolean isALLIANCE_PJ(Context context) {
        String type = getDeviceTypeMeta(context);
        Log.d("", "dev-ALLIANCE_PJ:" + type);
        return "ALLIANCE_PJ".equals(type);
    }

    public static boolean isDONGLE(Context context) {
        String type = getDeviceTypeMeta(context);
        return "DONGLE".equals(type);
    }

    /**
     * A missing meta-data bundle or key is cached as "", so later calls skip the lookup. Only
     * NameNotFoundException leaves the cache null; the method then returns null and tries again
     * next time.
     */
    public static String getDeviceTypeMeta(Context context) {
        if (deviceType != null)
            return deviceType;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            deviceType = info.metaData != null ? info.metaData.getString("DEVICE_TYPE") : null;
            if (deviceType == null)
                deviceType = "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return deviceType;
    }
}
