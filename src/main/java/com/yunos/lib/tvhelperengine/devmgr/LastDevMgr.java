/*
 * Remembers, for each Wi-Fi SSID, the last device connected while on it, and which SSID was saved
 * last. Both are persisted in the "tvdevice" SharedPreferences: the devices as a JSON array under
 * "lastdevs" and the SSID under "lastssid". init loads the array into an SSID-keyed map, and
 * saveDevInfo replaces the current SSID's entry and rewrites the whole array. The getters look
 * entries up by the SSID wifiMgr reports or by the last saved SSID. At most three SSIDs are kept,
 * and the oldest timestamp is dropped first. init must be called with a context before
 * saveDevInfo, which uses the preferences init opens.
 */
package com.yunos.lib.tvhelperengine.devmgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.lib.tvhelperengine.util.wifiMgr;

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

/**
 * 
 * <p>
 * we want to be able to carry out the following functions:
 * <ol>
 * <li>connect the last device.
 * <li>connect current wifi's last device.
 * <li>reconnect device in current wifi.
 * </ol>
 * 
 * <p>
 * information to be keeped, may be:
 * <ol>
 * <li>device information:
 * <ul>
 * <li>ip
 * <li>uuid  
 * <li>udn
 * </ul>
 * <li>wifi information, can be:
 * <ul>
 * <li>ssid
 * </ul>
 * </ol>
 * 
 *
 */

class LastDevMgr {
	private static LastDevMgr mLastDevMgr;

	/**
	 * Created on first call; init is separate and must still be called.
	 */
	public static LastDevMgr getInst() {
		if (null == mLastDevMgr) {
			mLastDevMgr = new LastDevMgr();
		}

		return mLastDevMgr;
	}

	private Context mContext;
	private String mLastSSID = null; // last saved wifi
	private SharedPreferences mSharedPref;
	private HashMap<String, ConnDevInfo> mConnDevMaps = new HashMap<String, ConnDevInfo>(); // 连接过的不同的wifi，以及在此wifi之间最后连接的设备的信息
	/**
	 * Cap on the number of distinct SSIDs kept in the map and written to disk.
	 */
	private int MAX_SSID_INFO = 3;

	public class ConnDevInfo {
		public String ssid;
		public String uuid;
		public String ip; // important;
		public String udn;
		public long timestamp; // elapsed since jan 1 1970
	}

	public void init(Context context) {
		mContext = context;

		if (null != mContext) {
			mSharedPref = mContext.getSharedPreferences("tvdevice", Context.MODE_PRIVATE);
		}

		// read last device

		String lastDevs = mSharedPref.getString("lastdevs", "");
		// Empty when nothing was saved, in which case getLastSSIDConnDevInfo looks up the empty
		// key.
		mLastSSID = mSharedPref.getString("lastssid", "");

		if (lastDevs.length() > 0) {
			try {
				JSONArray lastDevsArray = new JSONArray(lastDevs);
				for (int i = 0; i < lastDevsArray.length(); i++) {
					// A malformed entry or a missing field throws JSONException and ends the load;
					// entries already read stay, and a repeated SSID keeps its later entry.
					JSONObject jsonObject = (JSONObject) lastDevsArray.get(i);
					if (null != jsonObject) {
						ConnDevInfo info = new ConnDevInfo();

						info.ssid = jsonObject.getString("ssid");
						info.uuid = jsonObject.getString("uuid");
						info.udn = jsonObject.getString("udn");
						info.ip = jsonObject.getString("ip");
						info.timestamp = jsonObject.getLong("timestamp");

						mConnDevMaps.put(info.ssid, info);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * return the dev last connected with the current wifi, if the last device
	 * and current wifi is available.
	 */

	public DevInfo getCurrenSSIDDevInfo() {
		// Null when there is no context, Wi-Fi manager, SSID or stored entry; otherwise a new
		// DevInfo carrying only the stored IP and UUID.
		DevInfo dev = null;

		if (null != mContext) {
			wifiMgr wifi = profile.getInstance().getWifiMgr(mContext);
			if (wifi != null) {

				String ssid = wifi.getSSID();
				if (null != ssid) {
					ConnDevInfo info = mConnDevMaps.get(ssid);
					if (info != null) {
						dev = new DevInfo();
						dev.setIp(info.ip);
						dev.mDevUUID = info.uuid;
					}
				}
			}
		}

		return dev;
	}

	public ConnDevInfo getCurrenSSIDConnDevInfo() {
		wifiMgr wifi = profile.getInstance().getWifiMgr(mContext);
		if (null != wifi) {
			String ssid = wifi.getSSID();
			if (null != ssid) {
				// Returns the map's own entry, so any changes made to it are kept and written out
				// by the next saveDevInfo.
				return mConnDevMaps.get(ssid);
			}
			
		}
		
		return null;
	}
	
	
	public ConnDevInfo getLastSSIDConnDevInfo() {
        if (null != mLastSSID) {
        	return mConnDevMaps.get(mLastSSID);
        }
        
        return null;
	}

	
	public void saveDevInfo(DeviceItem device) {

		if (null == device) {
			return;
		}

		SharedPreferences.Editor editor = mSharedPref.edit();

		if (null != mContext) {
			wifiMgr wifi = profile.getInstance().getWifiMgr(mContext);

			if (null != wifi) {
				String ssid = wifi.getSSID();
                if (null == ssid) {
                	// With no SSID, nothing is stored or written.
                	return;
                }
				editor.putString("lastssid", ssid);
				mLastSSID = ssid;

				ConnDevInfo devInfo = new ConnDevInfo();
				devInfo.ssid = ssid;
				devInfo.ip = device.getIP();
				devInfo.timestamp = System.currentTimeMillis();

				if (null != device.getDLNADevice()) {
					// Empty strings stand in for a missing DLNA device or DevInfo, so each saved
					// field exists when init reads it back.
					devInfo.udn = device.getUdn().toString();
				} else {
					devInfo.udn = "";
				}

				if (null != device.getDevInfo()) {
					devInfo.uuid = device.getDevInfo().mDevUUID;
				} else {
					devInfo.uuid = "";
				}

				// 如果大于3条数据，清除时间最久的点
				if (mConnDevMaps.size() >= MAX_SSID_INFO
						&& !mConnDevMaps.containsKey(ssid)) {

					// At the cap, removeExceedData acts only above three entries, so this call
					// does nothing; the put makes four entries and the later call trims them.
					removeExceedData();

					mConnDevMaps.put(ssid, devInfo);

				} else {
					mConnDevMaps.put(ssid, devInfo);
				}

				

			}

			// save to shared_preference
			
			removeExceedData();

			JSONArray lastDevsArray = new JSONArray();
			Iterator<Map.Entry<String, ConnDevInfo>> iter = mConnDevMaps
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ConnDevInfo> entry = iter.next();
				ConnDevInfo val = entry.getValue();

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("ssid", val.ssid);
					jsonObject.put("uuid", val.uuid);
					jsonObject.put("udn", val.udn);
					jsonObject.put("ip", val.ip);
					jsonObject.put("timestamp", val.timestamp);

					lastDevsArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// The whole trimmed map is rewritten on each save, and commit writes it synchronously.
			editor.putString("lastdevs", lastDevsArray.toString());
			editor.commit();

		}
	}
	
	private void removeExceedData() {
		// 如果大于3条数据，清除时间最久的点
				if (mConnDevMaps.size() > MAX_SSID_INFO) {
					List<Map.Entry<String, ConnDevInfo>> list = new ArrayList<Map.Entry<String, ConnDevInfo>>(
							mConnDevMaps.entrySet());

					Collections.sort(list,
							new Comparator<Map.Entry<String, ConnDevInfo>>() {

								@Override
								public int compare(
										Map.Entry<String, ConnDevInfo> o1,
										Map.Entry<String, ConnDevInfo> o2) {
									// Sorts by descending timestamp; only the sign of the long
									// difference is used, so it is never narrowed to int.
									return (o2.getValue().timestamp - o1
											.getValue().timestamp) >= 0 ? 1 : -1;
								}

							});

					// Entries past the first three, which are the oldest, are removed from the
					// map.
					for (int i = MAX_SSID_INFO; i < list.size(); i++) {
						Map.Entry<String, ConnDevInfo> entry = list.get(i);
						if (null != entry) {
							mConnDevMaps.remove(entry.getKey());
						}
					}
				}
	}

}
