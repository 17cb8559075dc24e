/*
 * Install and download status packet (ID_INSTALL_STATUS) carrying the package name, progress, one
 * of the STATUS_ codes and an error code, plus an optional AppInfo nested as its own JSON object
 * under appInfo.
 */
package com.yunos.tv.appstore.idc.datapacket;

import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_AppStatus extends AbsIdcDataPacket {
	private static final int packetId = ID_INSTALL_STATUS;
	public AppInfo mAppInfo;
	public String packageName;
	public int progress;
	public int status;
	public int errorCode;

	/**
	 * Codes sent under appStatus; together they cover the even numbers from 2 to 26.
	 */
	public static final int STATUS_INSTALLING = 2;
	public static final int STATUS_DOWNLOAD_COMPLETED = 4;
	public static final int STATUS_DOWNLOAD_PAUSED = 6;
	public static final int STATUS_DOWNLOAD_START = 8;
	public static final int STATUS_DOWNLOAD_PROGRESS = 10;
	public static final int STATUS_DOWNLOAD_CANCEL = 12;
	public static final int STATUS_DOWNLOAD_WAIT = 14;
	public static int STATUS_UNINSTALLED = 22;
	public static final int STATUS_WAIT_UPDATE = 16;
	public static final int STATUS_INSTALLED = 18;
	public static final int STATUS_DOWNLOAD_ERROR = 24;
	public static final int STATUS_INSTALL_FAILED = 20;
	public static final int STATUS_INVALIED = 26;


	public IdcPacket_AppStatus() {
		super(packetId);
	}

	@Override
	protected void preEncodeProperties(JSONObject json) {
		try {
			// appInfo is written only when it is set; the scalar keys are put whether or not it
			// is.
			if (null != mAppInfo) {
				JSONObject jsonAppInfo = new JSONObject();
				mAppInfo.preEncode(jsonAppInfo);
				json.put(KEY_APPINFO, jsonAppInfo);
			}
			json.put(KEY_PKNAME, packageName);
			json.put(KEY_PROGRESS, progress);
			json.put(KEY_STATUS, status);
			json.put(KEY_ERRORCODE, errorCode);
		} catch (JSONException e) {
			loge("JSONException when preEncodeProperties " + json, e);
		}
	}

	@Override
	protected void preDecodeProperties(JSONObject json) {
		// The scalar fields are read first, so they stay set even when appInfo is missing and
		// getJSONObject throws; mAppInfo then keeps its previous value.
		packageName = JsonUtil.getString(json, KEY_PKNAME);
		progress = JsonUtil.getInt(json, KEY_PROGRESS);
		status = JsonUtil.getInt(json, KEY_STATUS);
		errorCode = JsonUtil.getInt(json, KEY_ERRORCODE);
		try {
			JSONObject jsonAppInfo = json.getJSONObject(KEY_APPINFO);

			mAppInfo = new AppInfo(jsonAppInfo);
		} catch (JSONException e) {
			loge("JSONException when IdcPacket_AppStatus.preDecodeProperties ", e);
		}
	}

	@Override
	public String toString(){
		return "IdcPacket_DownloadStatus " + packetId + " | packageName:" + packageName + " | status:" + status + " | progress:" + progress;
	}
}
