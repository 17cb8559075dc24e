/*
 * Describes one app as a JSON-mappable record. The JSONObject constructor reads every key with
 * JsonUtil fallbacks, and preEncode writes the same keys back; the icon travels as base64 text
 * compressed as JPEG or PNG according to iconBitmapType. compareTo orders apps by status and then
 * by newest time. deepAssign and clone copy the fields into another instance, duplicating the icon
 * through Bitmap.createBitmap.
 */
package com.yunos.tv.appstore.idc.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket;
import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket.ICON_BITMAP_TYPE;
import com.yunos.tv.appstore.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App信息抽象为AppInfo
 * 
 */
public class AppInfo implements Comparable<AppInfo>, Cloneable {
    static final String KEY_NAME = "appName"; // 应用名称
    static final String KEY_PKNAME = "packageName"; // 包名
    static final String KEY_ICONURL = "iconUrl"; // icon的URL地址
    static final String KEY_ICONBITMAP = "iconBitmap";
    static final String KEY_SIZE = "size"; // 应用大小
    static final String KEY_CANREMOVE = "canRemove";
    static final String KEY_CANSHOWE = "canShow";

    static final String KEY_VERSIONNAME = "versionName"; // 版本名称，“2.0.1”
    static final String KEY_TIME = "time";
    static final String KEY_STATUS = "status";
    static final String KEY_VERSIONCODE = "versionCode";
    static final String KEY_PROGRESS = "progress";
    static final String KEY_APKURL = "apkUrl";
    static final String KEY_ICONBITMAPTYPE = "iconType";

    /**
     * Sort key used by compareTo; it is set from JSON or through setSortTime.
     */
    long time;
    public int progress;

    /**
     * 用来缓存一些信息或进度之类的 在JSON生成中不体现
     */
    public Object attachedInfo;

    public boolean canShow = true;
    public String iconUrl = "";
    public Bitmap iconBitmap;
    public ICON_BITMAP_TYPE iconBitmapType = ICON_BITMAP_TYPE.KEY_ICONBITMAP_JPEG;
    public String appName;// 应用程序名称
    public String packageName;// 包名
    public String size;
    public int versionCode;
    public String versionName = ""; // 版本名称，“2.0.1”
    public int status = 18;
    public boolean canRemove;
    public String apkUrl;

    public AppInfo(String packName) {
        packageName = packName;
    }

    /**
     * Every key goes through JsonUtil, so an absent key yields null, false or 0 rather than an
     * exception. That overrides the field defaults: canShow becomes false, status becomes 0, and
     * iconUrl and versionName become null.
     */
    public AppInfo(JSONObject jsRoot) {
        packageName = JsonUtil.getString(jsRoot, KEY_PKNAME);
        appName = JsonUtil.getString(jsRoot, KEY_NAME);
        iconUrl = JsonUtil.getString(jsRoot, KEY_ICONURL);
        versionName = JsonUtil.getString(jsRoot, KEY_VERSIONNAME);
        size = JsonUtil.getString(jsRoot, KEY_SIZE);
        canRemove = JsonUtil.getBoolean(jsRoot, KEY_CANREMOVE);
        canShow = JsonUtil.getBoolean(jsRoot, KEY_CANSHOWE);
        versionCode = JsonUtil.getInt(jsRoot, KEY_VERSIONCODE);
        status = JsonUtil.getInt(jsRoot, KEY_STATUS);
        time = JsonUtil.getLong(jsRoot, KEY_TIME);
        progress = JsonUtil.getInt(jsRoot, KEY_PROGRESS);
        apkUrl = JsonUtil.getString(jsRoot, KEY_APKURL);
        String bitmapStr = JsonUtil.getString(jsRoot, KEY_ICONBITMAP);
        // The type name selects the matching enum constant; an unknown name keeps the default.
        if (null != JsonUtil.getString(jsRoot, KEY_ICONBITMAPTYPE)) {
            for (ICON_BITMAP_TYPE type : ICON_BITMAP_TYPE.values()) {
                if (type.getIconBitmapName().equalsIgnoreCase(JsonUtil.getString(jsRoot, KEY_ICONBITMAPTYPE))) {
                    iconBitmapType = type;
                    break;
                }
            }
        }
        // An icon is decoded only when the key is present; otherwise iconBitmap stays null.
        if (null != bitmapStr) {
            iconBitmap = base64ToBitmap(bitmapStr);
        }
    }

    /**
     * Writes the same keys the JSON constructor reads, but attachedInfo is not included.
     * JSONObject.put with a null value removes the key, so a null packageName or apkUrl is simply
     * absent and reads back as null.
     */
    public void preEncode(JSONObject jsonRoot) {
        try {
            jsonRoot.put(KEY_PKNAME, packageName);
            jsonRoot.put(KEY_NAME, appName);
            jsonRoot.put(KEY_ICONURL, iconUrl);
            jsonRoot.put(KEY_VERSIONNAME, versionName);
            jsonRoot.put(KEY_VERSIONCODE, versionCode);
            jsonRoot.put(KEY_SIZE, size);
            jsonRoot.put(KEY_CANREMOVE, canRemove);
            jsonRoot.put(KEY_CANSHOWE, canShow);
            jsonRoot.put(KEY_STATUS, status);
            jsonRoot.put(KEY_TIME, time);
            jsonRoot.put(KEY_PROGRESS, progress);
            jsonRoot.put(KEY_APKURL, apkUrl);
            // The type name is always written, even without an icon, so a decoder picks the same
            // enum constant that selects the compression format.
            jsonRoot.put(KEY_ICONBITMAPTYPE, iconBitmapType.getIconBitmapName());
            if (null != iconBitmap) {
                jsonRoot.put(KEY_ICONBITMAP, bitmapToBase64(iconBitmap, iconBitmapType));
            }
        } catch (JSONException e) {
            AbsIdcDataPacket.loge("JSONException when AppInfo.preEncode", e);
        }
    }

    public void setSortTime(long sortTime) {
        time = sortTime;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append("packageName:" + packageName);
        sb.append(" | appName:" + appName);
        sb.append(" | iconUrl:" + iconUrl);
        sb.append(" | versionName:" + versionName);
        sb.append(" | size:" + size);
        sb.append(" | canRemove:" + canRemove);
        sb.append(" | canShow:" + canShow);
        sb.append(" | time:" + time + " , progress:" + progress);
        return sb.toString();
    }

    /**
     * Compresses at quality 100, as PNG only when the type name matches PNG ignoring case and as
     * JPEG in every other case, then base64-encodes with DEFAULT flags. The DEFAULT flags insert
     * line breaks, which base64ToBitmap's DEFAULT decode accepts. A null bitmap returns null.
     */
    public static String bitmapToBase64(Bitmap bitmap, ICON_BITMAP_TYPE iconBitmapType) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                if (iconBitmapType.getIconBitmapName().compareToIgnoreCase(
                        ICON_BITMAP_TYPE.KEY_ICONBITMAP_JPEG.getIconBitmapName()) == 0) { // icon类型为JPEG
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                } else if (iconBitmapType.getIconBitmapName().compareToIgnoreCase(
                        ICON_BITMAP_TYPE.KEY_ICONBITMAP_PNG.getIconBitmapName()) == 0) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }

                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the compressed bytes afterwards.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            // encoding failed, result stays null
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed base64 text.
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, leaving
     * the icon null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Lower status sorts first, and within equal status the later time sorts first. For example,
     * status 2 versus 5 gives -3. With equal status, time 200 versus 100 gives a difference of 100
     * > 0, so the result is -1. The long difference is reduced to ±1 because casting it to int
     * could flip its sign.
     */
    @Override
    public int compareTo(AppInfo another) {
        int result = status - another.status;
        if (result == 0) {
            long tResult = time - another.time;
            if (tResult == 0) {
                result = 0;
            } else {
                result = tResult > 0 ? -1 : 1;
            }
        }
        return result;
    }

    /**
     * Copies the fields into the given instance. attachedInfo is shared by reference, not
     * duplicated. A null or recycled icon leaves the target's existing iconBitmap untouched.
     */
    public void deepAssign(AppInfo outerInfo) {
        outerInfo.packageName = packageName;
        outerInfo.appName = appName;
        outerInfo.iconUrl = iconUrl;
        outerInfo.versionName = versionName;
        outerInfo.versionCode = versionCode;
        outerInfo.size = size;
        outerInfo.status = status;
        outerInfo.time = time;
        outerInfo.canRemove = canRemove;
        outerInfo.canShow = canShow;
        outerInfo.attachedInfo = attachedInfo;
        outerInfo.progress = progress;
        if (null != iconBitmap && !iconBitmap.isRecycled()) {
            outerInfo.iconBitmap = Bitmap.createBitmap(iconBitmap);
        }
        outerInfo.iconBitmapType = iconBitmapType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is built with the constructor instead of Object.clone, so this never actually
        // throws CloneNotSupportedException. The copy's icon stays null when the source icon is
        // null or recycled.
        AppInfo outerInfo = new AppInfo(packageName);
        outerInfo.appName = appName;
        outerInfo.iconUrl = iconUrl;
        outerInfo.versionName = versionName;
        outerInfo.versionCode = versionCode;
        outerInfo.size = size;
        outerInfo.status = status;
        outerInfo.time = time;
        outerInfo.canRemove = canRemove;
        outerInfo.canShow = canShow;
        outerInfo.attachedInfo = attachedInfo;
        outerInfo.progress = progress;
        if (null != iconBitmap && !iconBitmap.isRecycled()) {
            outerInfo.iconBitmap = Bitmap.createBitmap(iconBitmap);
        }
        outerInfo.iconBitmapType = iconBitmapType;
        return outerInfo;
    }
}
