/*
 * Fetches a device uuid from a signed HTTP GET endpoint using the device id, hardware id, MAC
 * address and product id. getUuid URL-encodes the values for the query but signs their raw form
 * with a key from SecurityDataManager. It then parses the JSON as Result<GetUuidBean> and returns
 * the payload only for status 200, otherwise null.
 */
package com.yunos.videochat.base.businessdata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yunos.videochat.base.common.Util;
import com.yunos.videochat.base.security.SecurityDataManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class GetUuidDao {
    private static final String TAG = "GetUuidDao";
    private String hardwareId;
    private String mac;
    private String deviceId;
    private String sign;
    private String productId;
    private ClientDevType type;

    public GetUuidDao(String hardwareCode, String mac, String deviceId,
                      String productId, ClientDevType type) {
        // The hardwareCode argument is stored as hardwareId and sent as the hardwareId parameter.
        this.hardwareId = hardwareCode;
        this.mac = mac;
        this.deviceId = deviceId;
        this.productId = productId;
        this.type = type;
    }

    public GetUuidBean getUuid() {
        String param = "";
        try {
            // URLEncoder.encode throws NullPointerException on a null value, so all four
            // constructor strings must be non-null.
            param = "deviceId=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&hardwareId=" + URLEncoder.encode(hardwareId, "UTF-8")
                    + "&mac=" + URLEncoder.encode(mac, "UTF-8") + "&productId="
                    + URLEncoder.encode(productId, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 is a standard charset, so this branch is not reached in practice.
            e1.printStackTrace();
            return null;
        }
        // The signed text uses the raw values, so it differs from the sent query whenever encoding
        // changes a value, e.g. mac "a:b" is signed as "mac=a:b" but sent as "mac=a%3Ab".
        String paramSign = "deviceId=" + deviceId + "&hardwareId="
                + hardwareId + "&mac=" + mac + "&productId=" + productId;
        String key = SecurityDataManager.getInstance().getValueByKey(
                "VIDEOCHAT_NUM_KEY");
        String url = SecurityDataManager.getInstance().getValueByKey(
                "GET_PHONE_UUID_URL");
        // Only ANDROID_PHONE gets the prefix in front of the digest; other types send the bare
        // MD5.
        sign = Util.md5(paramSign + key);
        if (type == ClientDevType.ANDROID_PHONE) {
            sign = ClientDevType.ANDROID_PHONE.getPrefix() + sign;
        }
        String string = url + "?" + param + "&sign=" + sign;
        String jsonData = Util.executeHttpGet(string);
        try {
            Type type = new TypeToken<Result<GetUuidBean>>() {
            }.getType();
            // Gson returns null for an empty body, which leads to the null-result log below.
            Result<GetUuidBean> r = new Gson().fromJson(jsonData, type);
            if (r != null) {
                if (r.status != 200) {
                    Log.e(TAG, "errorcode:" + r.status + ";message:"
                            + r.message);
                } else {
                    return r.data;
                }
            } else {
                Log.e(TAG, "get uuid result is null");
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
