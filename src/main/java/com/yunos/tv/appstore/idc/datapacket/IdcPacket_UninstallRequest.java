/*
 * Request packet naming a package the TV should remove. preEncodeProperties writes the name under
 * KEY_PKNAME and preDecodeProperties reads it back. A JSON error while encoding is only logged,
 * not thrown.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the TV to uninstall a package.
 */
public class IdcPacket_UninstallRequest extends AbsIdcDataPacket {

	private static final int packetId = ID_UNINSTALL_REQUEST;
	public String packageName;

	public IdcPacket_UninstallRequest() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_UninstallRequest.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
	}

	@Override
	public String toString() {
		return "IdcPacket_UninstallRequest " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName;
	}
}
