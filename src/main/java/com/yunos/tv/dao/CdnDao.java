/*
 * Two blocking fetches: a plain HTTP GET through HttpRequestManager's shared client that brings a
 * url into the cdn, and a feiben mtop request built from arrays of programme ids. Both swallow
 * their failures and return null. The time of the last cdn attempt is kept for callers to read.
 */
package com.yunos.tv.dao;

import android.os.SystemClock;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.http.HttpRequestManager;
import com.yunos.tv.utils.SystemProUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Requests for the fast-play data: warming the cdn with a request, and asking the data service for
 * the play data of given programmes.
 */
public class CdnDao {
    private static final String TAG = "CdnDao";
    public static final String API_FEIBEN_INFO = "mtop.yunos.alitv.feiben.info";

    /**
     * volatile, so a read from another thread sees the latest write.
     */
    private static volatile long sLastRequestCdnTime;

    /** Uptime (ms) of the last cdn request, 0 before the first. */
    public static long getLastRequestCdnTime() {
        return sLastRequestCdnTime;
    }

    /** Fetches the url so the cdn holds it; the content, or null on failure. */
    public static String syncPullDataFromCdn(String url) {
        // Recorded before the request, so it marks the attempt even when the fetch fails;
        // uptimeMillis does not advance during deep sleep.
        sLastRequestCdnTime = SystemClock.uptimeMillis();
        try {
            // Any failure, including a non-2xx status thrown as HttpRequestException, ends in the
            // catch below.
            return HttpRequestManager.getHttpContentSync(HttpRequestManager.getDefaultHttpClient(), url, null);
        } catch (Exception e) {
            LogProviderProxy.w(TAG, "cdn request failed: " + url, e);
            return null;
        }
    }

    /** The play data of the programmes (ids per programme type), as the answer's text; null on failure. */
    public static String syncRequestFeiBenInfo(Map<String, JSONArray> typeIds) {
        JSONObject params = new JSONObject();
        try {
            if (typeIds != null) {
                for (Map.Entry<String, JSONArray> e : typeIds.entrySet()) {
                    // Each type key maps to its id array; for example, key "1" with [101, 102]
                    // becomes {"1":[101,102]}.
                    params.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            // A failure while copying the map, such as a null key, gives null before any request
            // is made.
            return null;
        }
        // An empty or null map still sends a request, with only the device uuid added; it goes as
        // a GET on the default domain.
        return BusinessMTopDao.requestJSONObjectString(API_FEIBEN_INFO, "1.0", SystemProUtils.getUUID(), null, false, params);
    }
}
