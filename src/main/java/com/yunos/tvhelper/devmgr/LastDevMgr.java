/*
 * Remembers, for each Wi-Fi SSID, the last TV device the app connected to. The data is stored as a
 * JSON array in a private SharedPreferences file, so it survives restarts. init loads the stored
 * array into an in-memory map keyed by SSID and restores the last SSID. saveDevInfo records the
 * device for the current SSID, trims the map to the three most recently saved SSIDs and writes the
 * whole map back. The getters look up the map by the current SSID from wifiMgr, or by the last
 * saved SSID. init must run before saveDevInfo, since both go through the preferences it opens.
 */
package com.yunos.tvhelper.devmgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.tvhelper.DeviceItem;
import com.yunos.tvhelper.activitys.profile;
import com.yunos.tvhelper.activitys.wifiMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastDevMgr {
    /**
     * Set by init; while it is null, saveDevInfo and getCurrenSSIDDevInfo do nothing.
     */
    private Context mContext;
    private SharedPreferences mSharedPref;
    /**
     * SSID from the latest saveDevInfo call, restored by init from the "lastssid" preference.
     */
    private String mLastSSID = null;

    public class ConnDevInfo {
        public String ssid;
        public String uuid;
        public String udn;
        public String ip;
        public long timestamp;
    }

    /**
     * Holds one entry per SSID; saving again on the same SSID replaces its entry rather than
     * adding one.
     */
    private HashMap<String, ConnDevInfo> mConnDevMaps = new HashMap<String,ConnDevInfo>();
    /**
     * Cap on the number of stored SSIDs, enforced by removeExceedData after each save.
     */
    private int MAX_SSID_INFO = 3;

    private static LastDevMgr mLastDevMgr = null;

    /**
     * Created lazily on the first call and shared afterwards; the instance has no preferences
     * until init is given a Context.
     */
    public static LastDevMgr getInst() {
        if (mLastDevMgr == null) {
            mLastDevMgr = new LastDevMgr();
        }
        return mLastDevMgr;
    }

    public void init(Context context) {
        mContext = context;
        if (mContext != null) {
            mSharedPref = mContext.getSharedPreferences("tvdevice",Context.MODE_PRIVATE);
        }

        // Both keys default to an empty string, so a first run leaves the map empty.
        String lastdevs = mSharedPref.getString("lastdevs", "");
        mLastSSID = mSharedPref.getString("lastssid", "");

        int len = lastdevs.length();
        // A malformed entry or a missing field throws out of the whole loop, so entries parsed
        // before it stay loaded and later ones are dropped.
        try {
            if (len > 0) {
                JSONArray jsonArray = new JSONArray(lastdevs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = (JSONObject)jsonArray.get(i);
                    if (jo != null) {
                        ConnDevInfo connDevInfo = new ConnDevInfo();
                        connDevInfo.ssid = jo.getString("ssid");
                        connDevInfo.uuid = jo.getString("uuid");
                        connDevInfo.udn = jo.getString("udn");
                        connDevInfo.ip = jo.getString("ip");
                        connDevInfo.timestamp = jo.getLong("timestamp");

                        // A later entry with the same SSID overwrites an earlier one; no trimming
                        // happens here, it waits for the next save.
                        mConnDevMaps.put(connDevInfo.ssid, connDevInfo);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned DevInfo carries only the IP and UUID; it is null when there is no Context, no
     * wifiMgr, no SSID or no stored entry for that SSID.
     */
    public DevInfo getCurrenSSIDDevInfo () {
        DevInfo devInfo = null;

        if (mContext != null) {
            wifiMgr wm = profile.getInstance().getWifiMgr(mContext);
            if (wm != null) {
                String ssid = wm.getSSID();
                if (ssid != null) {
                    ConnDevInfo connDevInfo = mConnDevMaps.get(ssid);
                    if (connDevInfo != null) {
                        devInfo = new DevInfo();
                        devInfo.setIp(connDevInfo.ip);
                        devInfo.mDevUUID = connDevInfo.uuid;
                    }
                }
            }
        }

        return devInfo;
    }

    public ConnDevInfo getCurrenSSIDConnDevInfo () {
        ConnDevInfo connDevInfo = null;

        // Unlike getCurrenSSIDDevInfo, this passes mContext without checking it for null.
        wifiMgr wm = profile.getInstance().getWifiMgr(mContext);
        if (wm != null) {
            String ssid = wm.getSSID();
            if (ssid != null) {
                connDevInfo = mConnDevMaps.get(ssid);
            }
        }

        return connDevInfo;
    }

    public ConnDevInfo getLastSSIDConnDevInfo () {
        if (mLastSSID != null ) {
            return mConnDevMaps.get(mLastSSID);
        }
        return null;
    }


    public void saveDevInfo(DeviceItem deviceItem) {
        if (null == deviceItem) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPref.edit();

        if (mContext != null) {
            wifiMgr wm = profile.getInstance().getWifiMgr(mContext);
            if (wm != null) {
                String ssid = wm.getSSID();
                // Returning here happens before anything is put, so a null SSID leaves both stored
                // keys unchanged.
                if (ssid == null) {
                    return;
                }

                editor.putString("lastssid", ssid);
                mLastSSID = ssid;

                ConnDevInfo connDevInfo  = new ConnDevInfo();
                connDevInfo.ssid = ssid;
                connDevInfo.ip = deviceItem.getIP();
                connDevInfo.timestamp = System.currentTimeMillis();

                // The UDN comes from the DLNA device and the UUID from the DevInfo; each falls
                // back to an empty string when its source is absent.
                if (deviceItem.getDLNADevice() != null) {
                    connDevInfo.udn = deviceItem.getUdn().toString();
                } else {
                    connDevInfo.udn = "";
                }

                if (deviceItem.getDevInfo() != null) {
                    connDevInfo.uuid = deviceItem.getDevInfo().mDevUUID;
                } else {
                    connDevInfo.uuid = "";
                }

                // Example: three SSIDs are stored and a fourth is saved. removeExceedData finds
                // exactly three entries and removes nothing, and the put makes four. The call
                // after this block then sorts by timestamp and drops the oldest entry, while the
                // new entry, stamped now, stays.
                if (mConnDevMaps.size() >= MAX_SSID_INFO
                        && !mConnDevMaps.containsKey(ssid)) {

                    removeExceedData();

                    mConnDevMaps.put(ssid, connDevInfo);
                } else {
                    mConnDevMaps.put(ssid, connDevInfo);
                }
            }

            // This also runs when wifiMgr is null, so the stored array is still rewritten from the
            // current map.
            removeExceedData();

            JSONArray jsonArray = new JSONArray();

            Iterator<Map.Entry<String, ConnDevInfo>> iterator = mConnDevMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ConnDevInfo> mEntry =  iterator.next();
                ConnDevInfo val = mEntry.getValue();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ssid", val.ssid);
                    jsonObject.put("uuid", val.uuid);
                    jsonObject.put("udn", val.udn);
                    jsonObject.put("ip", val.ip);
                    jsonObject.put("timestamp", val.timestamp);

                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The whole map replaces the previous array, and commit writes it synchronously.
            editor.putString("lastdevs", jsonArray.toString());
            editor.commit();
        }
    }

    // Keeps only the MAX_SSID_INFO most recent entries.
    private void removeExceedData(){
        // Acts only when the map is above the cap; at exactly the cap it removes nothing.
        if (mConnDevMaps.size() > MAX_SSID_INFO) {

            List<Map.Entry<String, ConnDevInfo>> list = new ArrayList<Map.Entry<String, ConnDevInfo>>(mConnDevMaps.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ConnDevInfo>>() {
                @Override
                public int compare(Map.Entry<String, ConnDevInfo> o1,
                                   Map.Entry<String, ConnDevInfo> o2) {
                    // Returns a positive value when o2 is at least as new as o1, so the list ends
                    // up newest first; timestamps 100, 300, 200 sort to 300, 200, 100.
                    return o2.getValue().timestamp - o1.getValue().timestamp >= 0 ? 1 : -1;
                }
            });

            // Entries from index MAX_SSID_INFO onward are the oldest and are removed by key; with
            // four entries, only the last one goes.
            for (int i = MAX_SSID_INFO; i < list.size(); i++) {
                Map.Entry<String, ConnDevInfo> mapping = list.get(i);
                if (mapping != null) {
                    mConnDevMaps.remove(mapping.getKey());
                }
            }
        }
    }
}
