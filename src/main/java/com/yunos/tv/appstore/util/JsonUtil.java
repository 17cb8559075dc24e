/*
 * Thin wrappers over the JSONObject getters that swallow JSONException and return a fixed fallback
 * instead: 0 for int and long, null for String, and false for boolean. The fallback covers both a
 * missing key and a value that cannot be converted.
 */
package com.yunos.tv.appstore.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    public static int getInt(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getInt(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static String getString(JSONObject jsonObject, String name) {
        try {
            // JSONObject.getString coerces non-string values, so a numeric value comes back as its
            // text instead of null.
            return jsonObject.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getBoolean(name);
        } catch (JSONException e) {
            return false;
        }
    }

    public static long getLong(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getLong(name);
        } catch (JSONException e) {
            return 0;
        }
    }
}
