/*
 * Request packet asking the TV to launch something, carrying a package name and an optional uri
 * under KEY_OPENURI. preEncodeProperties writes both fields and preDecodeProperties reads both
 * back. toString shows only the package name, so the uri never appears in logs from it.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the TV to open an app by package name or by uri.
 */
public class IdcPacket_OpenAppRequest extends AbsIdcDataPacket {

	private static final int packetId = ID_OPENAPP_REQUEST;
	public String packageName;
	/**
	 * When set, the TV opens this uri instead of the package's launcher.
	 */
	public String uri;

	public IdcPacket_OpenAppRequest() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
			// A null uri is put as-is, and org.json removes the key for a null value, so the
			// receiver finds it absent.
			json.put(KEY_OPENURI, uri);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_OpenAppRequest.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		packageName = JsonUtil.getString(json, KEY_PKNAME);
		uri = JsonUtil.getString(json, KEY_OPENURI);
	}

	@Override
	public String toString() {
		return "IdcPacket_OpenAppRequest " + packetId + " | requestId:" + getRequestId() + " | packageName:" + packageName;
	}
}
