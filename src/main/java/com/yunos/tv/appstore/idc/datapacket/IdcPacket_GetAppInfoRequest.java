/*
 * Asks for one app's info by package name and names the icon format wanted, sent as JPEG or PNG.
 */
package com.yunos.tv.appstore.idc.datapacket;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_GetAppInfoRequest extends AbsIdcDataPacket {

	private static final int packetId = ID_GETAPPINFO_REQUEST;
	public String packageName;

	/**
	 * Stays JPEG when decoding finds no matching name.
	 */
	public ICON_BITMAP_TYPE iconType = ICON_BITMAP_TYPE.KEY_ICONBITMAP_JPEG;

	public IdcPacket_GetAppInfoRequest() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			json.put(KEY_PKNAME, packageName);
			json.put(KEY_ICONTYPE, iconType.getIconBitmapName());
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_GetAppInfoRequest.preEncodeProperties", e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		try {
			// packageName is set before iconType is read, so it survives an iconType lookup that
			// throws.
			packageName = json.getString(KEY_PKNAME);
			if (json.getString(KEY_ICONTYPE) != null) {
				// Compares the received text against each enum name, e.g. "PNG" selects
				// KEY_ICONBITMAP_PNG; unknown text keeps the current value.
				for (ICON_BITMAP_TYPE type : ICON_BITMAP_TYPE.values()) {
					if (json.getString(KEY_ICONTYPE).equals(type.getIconBitmapName())) {
						iconType = type;
						break;
					}
				}
			}
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_GetAppInfoRequest.preDecodeProperties", e);
		}
	}

	@Override
	public String toString(){
		return "IdcPacket_GetAppInfoRequest " + packetId + " | packageName:" + packageName;
	}
}
