/*
 * Request packet naming an installed package the TV should update. Its only payload is the package
 * name under KEY_PKNAME, written by preEncodeProperties and read back by preDecodeProperties.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the TV to update an installed package.
 */
public class IdcPacket_UpdateRequest extends AbsIdcDataPacket {

	private static final int packetId = ID_UPDATE_REQUEST;
	public String packageName;

	public IdcPacket_UpdateRequest() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_UpdateRequest.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
	}

	@Override
	public String toString() {
		return "IdcPacket_UpdateRequest " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName;
	}
}
