// Stub: the maker's device-info record sent with mtop requests (not served); toString is its JSON.
package com.youku.mtop.common;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("brand", Build.BRAND);
            obj.put("model", Build.MODEL);
            obj.put("os", "android");
            obj.put("osVer", Build.VERSION.RELEASE);
        } catch (JSONException ignored) {
        }
        return obj.toString();
    }
}
