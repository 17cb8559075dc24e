/*
 * Stand-in for the mtop SDK's shared client state (stubs/): a process-wide key/value store of the
 * values every request carries (ttid, device id, app key, session ...).
 */
package mtopsdk.xstate;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class XState {
    public static final String KEY_TTID = "ttid";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_SID = "sid";
    public static final String KEY_UID = "uid";
    public static final String KEY_ECODE = "ecode";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_TIME_OFFSET = "t_offset";
    public static final String KEY_NET_TYPE = "netType";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_PV = "pv";

    private static final ConcurrentHashMap<String, String> sValues = new ConcurrentHashMap<>();
    private static Context sCtx;

    public static void init(Context ctx) {
        sCtx = ctx;
        sValues.putIfAbsent(KEY_PV, "1.0");
    }

    public static void unInit() {
        sCtx = null;
        sValues.clear();
    }

    public static Context getContext() {
        return sCtx;
    }

    /** A null value removes the key. */
    public static void setValue(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            sValues.remove(key);
        } else {
            sValues.put(key, value);
        }
    }

    public static String getValue(String key) {
        return key == null ? null : sValues.get(key);
    }

    public static String removeKey(String key) {
        return key == null ? null : sValues.remove(key);
    }

    public static String getTtid() {
        return getValue(KEY_TTID);
    }

    public static String getDeviceId() {
        return getValue(KEY_DEVICE_ID);
    }

    public static String getAppkey() {
        return getValue(KEY_APP_KEY);
    }

    public static String getSid() {
        return getValue(KEY_SID);
    }

    public static String getEcode() {
        return getValue(KEY_ECODE);
    }

    public static String getLat() {
        return getValue(KEY_LAT);
    }

    public static String getLng() {
        return getValue(KEY_LNG);
    }

    public static String getTimeOffset() {
        return getValue(KEY_TIME_OFFSET);
    }

    public static String getNetworkType() {
        return getValue(KEY_NET_TYPE);
    }

    public static String getImei() {
        return getValue(KEY_IMEI);
    }

    public static String getImsi() {
        return getValue(KEY_IMSI);
    }

    public static String getProtocolVersion() {
        String pv = getValue(KEY_PV);
        return pv != null ? pv : "1.0";
    }
}
