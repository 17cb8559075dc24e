/*
 * Reply to an app info request: packageName and the appIsExist flag, with the AppInfo fields
 * written flat into the same JSON object rather than nested under a key.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_GetAppInfoResponse extends AbsIdcDataPacket {
	private static final int packetId = ID_GETAPPINFO_RESPONSE;
	static final String KEY_APPISEXIST = "appIsExist";
	public AppInfo appInfo;
	public String packageName;
	public boolean appIsExist = true;

	public IdcPacket_GetAppInfoResponse() {
		super(packetId);
	}

	/**
	 * Carries the given request id instead of drawing a new one from the shared counter.
	 */
	public IdcPacket_GetAppInfoResponse(int requestId) {
		super(packetId, requestId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_APPISEXIST, appIsExist);
			json.put(KEY_PKNAME, packageName);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_GetAppInfoResponse.preEncodeProperties  ", e);
		}

		if (null != appInfo) {
			appInfo.preEncode(json);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		appIsExist = JsonUtil.getBoolean(json, KEY_APPISEXIST);
		packageName = JsonUtil.getString(json, KEY_PKNAME);

		// AppInfo is built from the whole body only when appIsExist is true; otherwise appInfo
		// stays as it was, and when it is null toString() reports the app as not existing.
		if (appIsExist) {
			appInfo = new AppInfo(json);
		}
	}

	@Override
	public String toString() {
		if (appInfo == null){
			return "IdcPacket_GetAppInfoResponse " + packetId + " package:" + packageName +" app is not exist";
		}else{
			return "IdcPacket_GetAppInfoResponse " + packetId + appInfo.toString();
		}
	}
}
