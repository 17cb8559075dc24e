/*
 * Response packet reporting whether the TV launched the requested app, with the package name, a
 * numeric result and a failure reason. The requestId constructor links it to its request, and the
 * encode and decode hooks write and read the same three keys.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to an open request. result 1: opened, 2: failed, 3: no such app; reason tells why it failed.
 */
public class IdcPacket_OpenAppResponse extends AbsIdcDataPacket {

	private static final int packetId = ID_OPENAPP_RESPONSE;
	public String packageName;
	public int result;
	public String reason;

	public IdcPacket_OpenAppResponse() {
		super(packetId);
	}

	/**
	 * Takes the request's id so the peer can match the response.
	 */
	public IdcPacket_OpenAppResponse(int requestId) {
		super(packetId, requestId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
			json.put("result", result);
			// When reason is null, as it may be on success, org.json drops the key and the peer
			// reads it as missing.
			json.put(KEY_OPENFAILED_REASON, reason);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_OpenAppResponse.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
		result = JsonUtil.getInt(json, "result");
		reason = JsonUtil.getString(json, KEY_OPENFAILED_REASON);
	}

	@Override
	public String toString() {
		return "IdcPacket_OpenAppResponse " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName + " | result:" + result;
	}
}
