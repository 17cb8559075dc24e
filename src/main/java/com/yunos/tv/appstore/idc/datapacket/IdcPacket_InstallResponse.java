/*
 * Response packet telling the phone what happened to one install request, by package name and
 * numeric result. The requestId constructor ties it to the request it answers, while
 * preEncodeProperties and preDecodeProperties carry the package name and result.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to an install request. result 2: the install was accepted, 3: no such app, 4: TV system too old, 5: already installed; others: failed.
 */
public class IdcPacket_InstallResponse extends AbsIdcDataPacket {

	private static final int packetId = ID_INSTALL_RESPONSE;
	public String packageName;
	public int result;

	public IdcPacket_InstallResponse() {
		super(packetId);
	}

	/**
	 * Takes the request's id so the peer can match the response.
	 */
	public IdcPacket_InstallResponse(int requestId) {
		super(packetId, requestId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
			// The result goes out as a JSON number and is read back with JsonUtil.getInt, so the
			// codes listed above survive the round trip unchanged.
			json.put("result", result);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_InstallResponse.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
		result = JsonUtil.getInt(json, "result");
	}

	@Override
	public String toString() {
		return "IdcPacket_InstallResponse " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName + " | result:" + result;
	}
}
