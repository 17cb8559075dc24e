/*
 * Response packet with id 5 that carries a list of AppInfo entries and two flags, isFinished and
 * isInterrupt. On encode, the flags are written first and then each app is encoded by
 * AppInfo.preEncode and accumulated under "apps". On decode, the flags are read and then the
 * AppInfo(JSONObject) constructor rebuilds each entry. Decoding appends to appList, so a reused
 * instance keeps its earlier entries.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.idc.pojo.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_GetListResponse extends AbsIdcDataPacket {

    static final String KEY_ISFINISHED = "isFinished";

    static final String KEY_ISINTERRUPT = "isInterrupt";

    public List<AppInfo> appList = new ArrayList<AppInfo>();

    public boolean isFinished = false;

    public boolean isInterrupt = false;

    private static final int packetId = 5;

    public IdcPacket_GetListResponse() {
        super(packetId);
    }

    public IdcPacket_GetListResponse(int packetType) {
        super(packetId, packetType);
    }

    @Override
    protected void preEncodeProperties(JSONObject jsonRoot) {
        try {
            jsonRoot.put(KEY_ISFINISHED, isFinished);
            jsonRoot.put(KEY_ISINTERRUPT, isInterrupt);
        } catch (JSONException e) {
            loge("JSONException when IdcPacket_GetListResponse.preEncodeProperties ", e);
        }
        // JSONObject.accumulate stores the first app as a plain object and turns the key into an
        // array on the second. For example, one app gives "apps":{...} and three give
        // "apps":[{...},{...},{...}]. Decoding therefore has to accept both shapes.
        for (AppInfo item : appList) {
            JSONObject appValue = new JSONObject();
            item.preEncode(appValue);
            try {
                jsonRoot.accumulate("apps", appValue);
            } catch (JSONException e) {
                loge("JSONException when accumulate appinfo ", e);
            }
        }
    }

    @Override
    protected void preDecodeProperties(JSONObject jsonRoot) {
        try {
            // Both flags share one try, so a missing isFinished skips reading isInterrupt and
            // leaves it false.
            isFinished = jsonRoot.getBoolean(KEY_ISFINISHED);
            isInterrupt = jsonRoot.getBoolean(KEY_ISINTERRUPT);
        } catch (JSONException e) {
            loge("JSONException when IdcPacket_GetListResponse.preDecodeProperties ", e);
        }
        // optJSONArray returns null both when "apps" is absent and when it holds a single object,
        // which sends control to the single-object branch.
        JSONArray jsArr = jsonRoot.optJSONArray("apps");
        JSONObject appJson = null;
        if (null == jsArr) {
            // a single app is accumulated as a plain object rather than an array
            try {
                // If "apps" is absent entirely, getJSONObject throws, so an empty list is logged
                // as an exception and decoding ends with appList unchanged.
                appJson = jsonRoot.getJSONObject("apps");
                if (null == appJson) {
                    return;
                }
                AppInfo info = new AppInfo(appJson);
                appList.add(info);
            } catch (JSONException e) {
                loge("JSONException when preDecodeProperties " + appJson, e);
            }
            return;
        }
        int arrLen = jsArr.length();
        // Each entry is parsed separately, so one malformed element is logged and skipped while
        // the remaining apps are still added.
        for (int i = 0; i < arrLen; i++) {
            try {
                appJson = jsArr.getJSONObject(i);
                AppInfo info = new AppInfo(appJson);
                appList.add(info);
            } catch (JSONException e) {
                loge("JSONException when preDecodeProperties " + jsArr, e);
                continue;
            }
        }
    }

    /**
     * The entry is appended with no duplicate check, and it is encoded in insertion order.
     */
    public void addAppInfo(AppInfo info) {
        appList.add(info);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(" IdcPacket_AppList : " + packetId + " | isFinished:" + isFinished
                + " | isInterrupt:" + isInterrupt + " | list:");
        sb.append("[");
        for (AppInfo item : appList) {
            sb.append("(");
            sb.append(item.toString());
            sb.append(")");
        }
        sb.append("]");
        return sb.toString();
    }
}
