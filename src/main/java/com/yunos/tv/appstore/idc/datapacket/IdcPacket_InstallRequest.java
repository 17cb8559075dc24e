/*
 * Request packet carrying what the TV needs to fetch and install an app: the package name and
 * minimum version, the apk URL, and the name, icon and size for display. preEncodeProperties and
 * preDecodeProperties write and read the same six keys, so a field added to one must be added to
 * the other.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the TV to install a package: by package name (the TV store finds the apk, versionNeeded
 * being the lowest version wanted), or from apkUrl when the caller knows the apk.
 */
public class IdcPacket_InstallRequest extends AbsIdcDataPacket {

	private static final int packetId = ID_INSTALL_REQUEST;
	public String packageName;
	public int versionNeeded;
	public String apkUrl;
	public String appName;
	public String iconUrl;
	public String apkSize;

	public IdcPacket_InstallRequest() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			// All six puts share one try, so a failure on any key is logged and the keys after it
			// are left out.
			json.put(KEY_PKNAME, packageName);
			json.put("versionNeeded", versionNeeded);
			json.put(KEY_APKURL, apkUrl);
			json.put(KEY_APPNAME, appName);
			json.put(KEY_ICONURL, iconUrl);
			json.put("apkSize", apkSize);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_InstallRequest.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
		versionNeeded = JsonUtil.getInt(json, "versionNeeded");
		apkUrl = JsonUtil.getString(json, KEY_APKURL);
		appName = JsonUtil.getString(json, KEY_APPNAME);
		iconUrl = JsonUtil.getString(json, KEY_ICONURL);
		apkSize = JsonUtil.getString(json, "apkSize");
	}

	@Override
	public String toString() {
		return "IdcPacket_InstallRequest " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName;
	}
}
