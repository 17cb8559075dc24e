// Stub: label conversion of the maker's device-label SDK (not served). names is a comma list of
// property names, each valued through LabelValueFetcher; labels is a JSON object of fixed labels.
package com.yunos.security.label;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LabelWraper {

    public static List<Label> convertJsonToLabels(Context context, String names, String labels) {
        List<Label> out = new ArrayList<Label>();
        if (names != null) {
            for (String name : names.split(",")) {
                String n = name.trim();
                if (!n.isEmpty()) {
                    out.add(new Label(n, LabelValueFetcher.fetch(n, null)));
                }
            }
        }
        if (labels != null && !labels.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(labels);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    out.add(new Label(k, obj.optString(k)));
                }
            } catch (JSONException ignored) {
            }
        }
        return out;
    }

    /** {"key": "value", ...}; labels without a value are left out. */
    public static String convertLablesToJson(List<Label> labels) {
        JSONObject obj = new JSONObject();
        if (labels != null) {
            for (Label l : labels) {
                if (l != null && l.getKey() != null && l.getValue() != null) {
                    try {
                        obj.put(l.getKey(), l.getValue());
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return obj.toString();
    }
}
