/*
 * State is the per-type interval map plus the start time and type of the current connection. start
 * must come before end: end measures the lifetime from the recorded start, then clears it, so an
 * end with no start changes nothing. Intervals are never raised again, and getKeepalive reads the
 * current one. All public methods lock the instance, so different threads may call them.
 */
package com.yunos.baseservice.cmns_client.heartbeat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keep-alive interval per network type. It starts from the given defaults (seconds per type) and
 * shortens a type's interval by a step each time a connection on it dropped before one interval
 * had passed, down to a floor.
 */
public class HeartBeatAlgorithm {
    public static final int DEFAULT_KEEPALIVE = 300;
    public static final int MIN_KEEPALIVE = 60;
    public static final int STEP = 60;

    private final Map<String, Integer> mKeepalive = new HashMap<String, Integer>();
    private long mStartTime;
    private String mStartType;

    public HeartBeatAlgorithm(JSONObject defaults) {
        if (defaults != null) {
            java.util.Iterator<String> it = defaults.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Keys are lower-cased so lookups ignore case; a value that is not an int becomes
                // DEFAULT_KEEPALIVE.
                mKeepalive.put(key.toLowerCase(), defaults.optInt(key, DEFAULT_KEEPALIVE));
            }
        }
    }

    /** A connection with the given interval starts now. */
    public synchronized void start(String clientId, int keepalive, String networkType) {
        mStartTime = System.currentTimeMillis();
        mStartType = networkType == null ? null : networkType.toLowerCase();
    }

    /** The connection ended at endTime; a drop within one interval shortens that type's interval. */
    public synchronized void end(long endTime, String clientId, int keepalive, String networkType) {
        String type = networkType == null ? mStartType : networkType.toLowerCase();
        if (type == null || mStartTime == 0) {
            return;
        }
        long lived = endTime - mStartTime;
        // The limit is the keepalive argument, not the stored interval. E.g. stored 300, keepalive
        // 300 and a life of 120 s (120000 < 300000) give 240; further early drops give 180, 120,
        // then 60, where it stays.
        if (lived >= 0 && lived < keepalive * 1000L) {
            int current = intervalOf(type);
            // A default below the floor is raised to MIN_KEEPALIVE by the first early drop; e.g.
            // 30 becomes 60.
            mKeepalive.put(type, Math.max(MIN_KEEPALIVE, current - STEP));
        }
        mStartTime = 0;
    }

    private int intervalOf(String type) {
        Integer v = mKeepalive.get(type);
        return v == null ? DEFAULT_KEEPALIVE : v;
    }

    /** {"networkType": type, "keepalive": seconds} for the network type (sim is the operator code). */
    public synchronized JSONObject getKeepalive(String networkType, int sim) {
        // A null type means "wifi"; a type with no entry reports DEFAULT_KEEPALIVE.
        String type = networkType == null ? "wifi" : networkType.toLowerCase();
        JSONObject result = new JSONObject();
        try {
            result.put("networkType", type);
            result.put("keepalive", intervalOf(type));
            result.put("sim", sim);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
