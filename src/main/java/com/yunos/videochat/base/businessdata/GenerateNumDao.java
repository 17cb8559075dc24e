/*
 * Requests a number for a device uuid from a signed HTTP GET endpoint. generateNum reads the key
 * and URL from SecurityDataManager, signs the query and fetches the JSON. It parses the JSON as
 * Result<GenerateNumBean> and returns the payload only for status 200, otherwise null.
 */
package com.yunos.videochat.base.businessdata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yunos.videochat.base.common.Util;
import com.yunos.videochat.base.security.SecurityDataManager;

import java.lang.reflect.Type;

/**
 * 生成号码的访问层对象
 */
public class GenerateNumDao {
    private static final String TAG = "GenerateNumDao";
    private String uuid;
    private String sign;
    private ClientDevType type;

    /**
     *
     * @param uuid YunOS返回的设备uuid
     * @param type 客户端类型
     */
    public GenerateNumDao(String uuid, ClientDevType type) {
        this.uuid = uuid;
        this.type = type;
    }

    public GenerateNumBean generateNum() {
        String param = "uuid=" + uuid;
        String key = SecurityDataManager.getInstance().getValueByKey(
                "VIDEOCHAT_NUM_KEY");
        String url = SecurityDataManager.getInstance().getValueByKey(
                "GET_NUM_URL");
        // The signature is the MD5 of the query text followed by the key, e.g. "uuid=abc" plus
        // key. Only ANDROID_PHONE gets the prefix; other types send the bare digest.
        sign = Util.md5(param + key);
        if (type == ClientDevType.ANDROID_PHONE) {
            sign = ClientDevType.ANDROID_PHONE.getPrefix() + sign;
        }
        String string = url + "?" + param + "&sign=" + sign;
        String jsonData = Util.executeHttpGet(string);
        try {
            // This local type shadows the field and is the generic target type Gson needs to fill
            // Result's data.
            Type type = new TypeToken<Result<GenerateNumBean>>() {
            }.getType();
            // Gson returns null for an empty response body; malformed JSON throws
            // JsonSyntaxException, which is logged below.
            Result<GenerateNumBean> r = new Gson().fromJson(jsonData, type);
            if (r != null) {
                if (r.status != 200) {
                    Log.e(TAG, "errorcode:" + r.status + ";message:" + r.message);
                } else {
                    return r.data;
                }
            } else {
                Log.e(TAG, "r is null");
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getMessage());
        }
        // Null covers a non-200 status, a null parse result and a syntax error alike.
        return null;
    }

}
