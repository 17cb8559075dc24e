/*
 * Response packet reporting the outcome of an uninstall request for one package. The requestId
 * constructor ties it to the request it answers, and the encode and decode hooks carry the package
 * name and the numeric result under matching keys.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to an uninstall request. result 1: uninstalled.
 */
public class IdcPacket_UninstallResponse extends AbsIdcDataPacket {

	private static final int packetId = ID_UNINSTALL_RESPONSE;
	public String packageName;
	public int result;

	public IdcPacket_UninstallResponse() {
		super(packetId);
	}

	/**
	 * Takes the request's id so the peer can match the response.
	 */
	public IdcPacket_UninstallResponse(int requestId) {
		super(packetId, requestId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
			// result is a plain int, so a response whose result was never set encodes 0, which is
			// not the uninstalled code.
			json.put("result", result);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_UninstallResponse.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
		result = JsonUtil.getInt(json, "result");
	}

	@Override
	public String toString() {
		return "IdcPacket_UninstallResponse " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName + " | result:" + result;
	}
}
