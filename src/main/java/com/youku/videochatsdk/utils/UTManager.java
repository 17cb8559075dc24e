/*
 * Builds and sends custom analytics hits for the video chat SDK through the UT tracker registered
 * under AliRtcConstants.mAppkey. Each send method copies the caller's map. fill then adds device,
 * app, network and time fields, plus any entries from commonMap, on the calling thread. The
 * finished map is wrapped in a UTOriginalCustomHitBuilder inside a Runnable handed to
 * ThreadUtils.runOnSubThread, and sendUTBuilder builds and sends it. commonMap and client are
 * shared by every later send, so set them before the events they should tag.
 */
package com.youku.videochatsdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

public class UTManager {

    private static String TAG = "UTManager";
    private static UTManager stInstance;

    public static UTManager instance() {
        if (stInstance == null) {
            stInstance = new UTManager();
        }
        return stInstance;
    }

    /**
     * Sent as the "client" field of every hit and defaults to 1, unless setClient or a "client"
     * key in commonMap changes it.
     */
    private int client = 1;

    public void setClient(int client) {
        this.client = client;
    }

    /**
     * Extra fields that fill merges into every hit after the built-in fields, so a key here such
     * as "app_ver" replaces the built-in value; entries stay until reSetCommonParams clears them.
     */
    public Map<String, String> commonMap = new HashMap<>();

    public void reSetCommonParams() {
        commonMap.clear();
    }

    /**
     * Null or empty keys are ignored, but a null value is still stored.
     */
    public void setCommonParasm(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            commonMap.put(key, value);
        }
    }

    /**
     * Writes the standard fields into param in place. If any getter throws, the sequence stops
     * there: fields already put stay, the rest (commonMap included) are skipped, and the stack
     * trace is printed rather than rethrown.
     */
    public void fill(String eventId, Map<String, String> param) {
        try {
            param.put("app_key", AliRtcConstants.mAppkey);
            param.put("app_ver", String.valueOf(AppUtils.getAppInfo().versionCode));
            param.put("app_name", AppUtils.getAppInfo().appName);
            param.put("apk_name", AppUtils.getAppInfo().pkgName);
            param.put("os", "Android");
            param.put("os_ver", Build.VERSION.RELEASE);
            param.put("uuid", VCSystemProUtils.getUUID());
            param.put("utdid", VCSystemProUtils.getUtdid());
            param.put("dvh", String.valueOf(AppUtils.getDeviceHeight()));
            param.put("dvw", String.valueOf(AppUtils.getDeviceWidth()));
            // guid carries the same value as utdid.
            param.put("guid", VCSystemProUtils.getUtdid());
            param.put("wifi_info", NetworkUtils.getWifiInfo());
            param.put("eventID", eventId);//事件码
            // Taken when fill runs on the caller's thread, not when the queued hit is actually
            // sent.
            param.put("systs", "" + System.currentTimeMillis());//毫秒
            param.put("net_type", NetworkUtils.getNetType());
            param.put("device_model", VCSystemProUtils.getDeviceModel());
            param.put("device_chip", VCSystemProUtils.getDeviceChip());
            param.put("board_platform", VCSystemProUtils.getRoBoardPlatform());
            param.put("fingerprint", VCSystemProUtils.getRoBuildFingerprint());
            param.put("product_device", VCSystemProUtils.getRoProductDevice());
            param.put("product_brand", VCSystemProUtils.getRoProductBrand());
            param.put("ottPid", "OTT_DEFAULT");
            param.put("sdk_type", VCSystemProUtils.getSDKType());
            param.put("client", String.valueOf(client));

            // Merged last so that common entries replace same-named built-in fields.
            if (!commonMap.isEmpty()) {
                param.putAll(commonMap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null param becomes an empty map; page, event id and action pass unchanged to the
     * four-argument sendRequestToUT.
     */
    public void sendRequestFromPage(String page, int eventId,String action,HashMap<String,String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        sendRequestToUT(page, eventId,action, param);
    }

    /**
     * Sends under event id 19999, with the page "videochat" and the action
     * "ott_video_chat_statics" fixed in the two-argument overload.
     */
    public void sendRequestToUT(Map<String,String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        sendRequestToUT(19999,param);
    }

    public void sendRequestUpdate(String version, Map<String,String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        // The "update" key goes into the caller's own map and stays visible to the caller; the
        // send itself works on a copy.
        param.put("update",version);
        sendRequestToUT(19999,param);
    }

    public void sendRequestInstall(Map<String,String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.put("action","install");
        sendRequestToUT(19999,param);
    }

    public void sendRequestUnInstall(HashMap<String,String> param) {
        // Requires a non-null map, since the put comes before any null check.
        param.put("action","uninstall");
        sendRequestToUT(19999,param);
    }

    public void sendRequestToUT(final int eventId,Map<String,String> param) {
        // Copying keeps fill and the deferred send away from the caller's map, and later changes
        // by the caller do not reach the queued hit.
        final HashMap<String,String> prop = new HashMap<>();
        if (param != null) {
            prop.putAll(param);
        }
        try {
            fill(String.valueOf(eventId),prop);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions while building or sending are printed and dropped inside the Runnable, so a
        // failed send is never reported to the caller.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("videochat", eventId, "ott_video_chat_statics", "", null, prop);
                    sendUTBuilder(builder);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as the two-argument overload, but page and action come from the caller instead of
     * fixed values.
     */
    public void sendRequestToUT(final String page,final int eventId,final String action, Map<String, String> param) {
        final HashMap<String,String> prop = new HashMap<>();
        if (param != null) {
            prop.putAll(param);
        }
        try {
            fill(String.valueOf(eventId),prop);
        }catch (Exception e) {
            e.printStackTrace();
        }
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(page, eventId, action, "", null, prop);
                    sendUTBuilder(builder);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * build() turns the builder into the final field map, which is logged in full when DEBUG is on
     * before the send.
     */
    private void sendUTBuilder(UTHitBuilders.UTHitBuilder utHitBuilder) {
        Map<String, String> param = utHitBuilder.build();
        if (VCAliRtcConfig.DEBUG) {
            VCLog.d(TAG, "sendUTBuilder param : " + param);
        }
        UTAnalytics.getInstance().getTrackerByAppkey(AliRtcConstants.mAppkey).send(param);
    }

}
