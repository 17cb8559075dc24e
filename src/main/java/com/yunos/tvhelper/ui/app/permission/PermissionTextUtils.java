/*
 * Holds user-facing Chinese strings for the permissions the app requests, keyed by their Manifest
 * names. One map gives a long reason that serves as a dialog message, the other a short display
 * name. Both getters fall back to the raw permission string when a map has no entry.
 */
package com.yunos.tvhelper.ui.app.permission;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

public class PermissionTextUtils {
    public static final String PERM_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERM_CAMERA = Manifest.permission.CAMERA;
    public static final String PERM_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERM_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERM_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * The two location permissions share the same explanation.
     */
    public static Map<String, String> permissionDetailMap = new HashMap<String, String>();
    static {
        permissionDetailMap.put(PERM_STORAGE, "为了实现电视截屏功能，将截屏图片在优酷TV助手中展示，需要您开启存储权限。");
        permissionDetailMap.put(PERM_CAMERA, "当您希望进行扫码操作时，我们会调起相机权限为您提供服务。");
        permissionDetailMap.put(PERM_COARSE_LOCATION, "配网需要，在蓝牙设备匹配的情况下，搜索周围蓝牙设备。");
        permissionDetailMap.put(PERM_FINE_LOCATION, "配网需要，在蓝牙设备匹配的情况下，搜索周围蓝牙设备。");
        permissionDetailMap.put(PERM_RECORD_AUDIO, "为了实现语音遥控功能，我们需要您开启麦克风权限。");
    }

    public static Map<String, String> permissionTextMap = new HashMap<String, String>();
    static {
        permissionTextMap.put(PERM_STORAGE, "存储");
        permissionTextMap.put(PERM_CAMERA, "相机");
        permissionTextMap.put(PERM_COARSE_LOCATION, "位置");
        permissionTextMap.put(PERM_FINE_LOCATION, "位置");
        permissionTextMap.put(PERM_RECORD_AUDIO, "麦克风");
    }

    /**
     * Example: Manifest.permission.READ_CONTACTS has no entry, so it comes back unchanged as its
     * Manifest string.
     */
    public static String getUsageDescByPermission(String permission) {
        if(permissionDetailMap.containsKey(permission)) {
            return permissionDetailMap.get(permission);
        } else {
            return permission;
        }
    }

    /**
     * Follows the same fallback rule as getUsageDescByPermission, over the short-name map.
     */
    public static  String getTextByPermission(String permission) {
        if(permissionTextMap.containsKey(permission)) {
            return permissionTextMap.get(permission);
        } else {
            return permission;
        }
    }
}
