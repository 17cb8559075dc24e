/*
 * Gathers the device model, brand, firmware display string and SDK level into a new JSONObject on
 * each call; if a put fails, the fields added before it are still returned.
 */
package com.yunos.baseservice.cmns_client.utils;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The firmware facts the push server uses to offer updates.
 */
public class Fota {

    public static JSONObject getFotaParam() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("model", Build.MODEL);
            obj.put("brand", Build.BRAND);
            obj.put("firmware", Build.DISPLAY);
            obj.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException ignored) {
        }
        return obj;
    }
}
