// Stub: stand-in for the maker's TBS statistic SDK (not served): reads the upload server's reply,
// a JSON object whose "success" is true.
package com.taobao.statistic.net.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultValidator {
    public static boolean isSuccess(String result) {
        if (result == null || result.isEmpty()) {
            return false;
        }
        try {
            return new JSONObject(result).optBoolean("success", false);
        } catch (JSONException e) {
            return false;
        }
    }
}
