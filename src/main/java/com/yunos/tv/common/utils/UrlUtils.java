/*
 * Collects query parameters in insertion order and appends them, encoded, to a base url when build
 * runs.
 */
package com.yunos.tv.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL building for the data requests.
 */
public class UrlUtils {

    /** Adds query parameters to a base url; the login token goes in only while none is set. */
    public static class Builder {
        private final String mUrl;
        /**
         * Insertion order is kept; adding a key again replaces its value but keeps its first
         * position.
         */
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        public Builder(String url) {
            mUrl = url;
        }

        public Builder addParams(String key, String value) {
            // Empty keys and null values are skipped, so token(null) leaves needToken true.
            if (!TextUtils.isEmpty(key) && value != null) {
                mParams.put(key, value);
            }
            return this;
        }

        public Builder systemInfo(org.json.JSONObject systemInfo) {
            // The JSON goes in as its compact text under system_info; a null object adds nothing.
            return addParams("system_info", systemInfo == null ? null : systemInfo.toString());
        }

        public boolean needToken() {
            return !mParams.containsKey("token");
        }

        public Builder token(String token) {
            return addParams("token", token);
        }

        public Uri build() {
            // Parameters are appended after any query the base url already has;
            // appendQueryParameter encodes them.
            Uri.Builder b = Uri.parse(mUrl).buildUpon();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
            return b.build();
        }
    }
}
