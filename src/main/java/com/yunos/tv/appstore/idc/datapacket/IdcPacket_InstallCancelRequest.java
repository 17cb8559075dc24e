/*
 * Request packet naming one package whose download or install the TV should stop.
 * preEncodeProperties writes the package name under KEY_PKNAME and preDecodeProperties reads the
 * same key back, so both sides must agree on that key.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels a download or install in progress on the TV.
 */
public class IdcPacket_InstallCancelRequest extends AbsIdcDataPacket {

	private static final int packetId = ID_INSTALL_CANCEL;
	public String packageName;

	public IdcPacket_InstallCancelRequest() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
		} catch (JSONException e) {
			// The JSON error is only logged and not rethrown, so the caller sees no failure.
			loge("JSONException when IdcPacket_InstallCancelRequest.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
	}

	@Override
	public String toString() {
		return "IdcPacket_InstallCancelRequest " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName;
	}
}
