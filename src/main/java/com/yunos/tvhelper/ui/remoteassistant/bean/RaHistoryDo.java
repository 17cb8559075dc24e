/*
 * Holds the saved connection history and serializes it to a JSON string with a count field and a
 * historyList array of objects holding id, date and time.
 */
package com.yunos.tvhelper.ui.remoteassistant.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote Assistant -- History data obj
 */

public class RaHistoryDo {
    // History count
    public int count;
    public List<RaHistoryBean> historyList;

    /**
     * Get the json string of this object
     */
    public String toJsonString() {
        JSONObject jsRoot = new JSONObject();
        try {
            // count is written as stored, not taken from historyList.size(). If a JSONException
            // occurs, the stack trace is printed and whatever was built so far is returned.
            jsRoot.put("count", count);
            JSONArray jsArray = new JSONArray();
            for (int index = 0; index < historyList.size(); index++) {
                JSONObject object = new JSONObject();
                object.put("id", historyList.get(index).id);
                object.put("date", historyList.get(index).date);
                object.put("time", historyList.get(index).time);
                jsArray.put(object);
            }
            jsRoot.put("historyList", jsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsRoot.toString();
    }
}
