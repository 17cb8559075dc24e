/*
 * Reports a version string for a number and uuid to the server in a signed GET request and returns
 * the server's boolean answer. Values are set only through the four-argument constructor. The
 * no-argument one leaves them null, and string concatenation then sends the text null. The query
 * order number, uuid, version is exactly what gets hashed with the number key.
 */
package com.yunos.videochat.number.businessdata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yunos.videochat.base.businessdata.ClientDevType;
import com.yunos.videochat.base.businessdata.Result;
import com.yunos.videochat.number.business.NumberManager;
import com.yunos.videochat.number.common.NumberConstant;
import com.yunos.videochat.number.common.NumberUtil;

import java.lang.reflect.Type;

public class UpdateVersionDao {
	private static final String TAG = "UpdateVersionDao";

	private String number;
	private String sign;
	private String uuid;
	private String version;
	private ClientDevType type;

	public UpdateVersionDao() {

	}

	public UpdateVersionDao(String number, String uuid, String version,
			ClientDevType type) {
		this.number = number;
		this.type = type;
		this.uuid = uuid;
		this.version = version;
	}

	/**
	 * 请求服务器更新版本
	 */
	public boolean updateVersion() {

		String numKey = NumberManager.getInstance().getNumKey();
		String updateVersionUrl = NumberConstant.KEY_UPDATER_VERSION_URL;

		String param = "number=" + number + "&uuid=" + uuid + "&version="
				+ version;

		sign = NumberUtil.md5(param + numKey);

		// Only ANDROID_PHONE gets its prefix placed before the digest. Every other type is sent
		// unprefixed.
		if (type == ClientDevType.ANDROID_PHONE) {
			sign = ClientDevType.ANDROID_PHONE.getPrefix() + sign;
		}

		String url = updateVersionUrl + "?" + param + "&sign=" + sign;
		String result = NumberUtil.executeHttpGet(url);

		Log.v("aa", "updateVersion jsonData:" + result);
		try {
			// The reply's data field is read as a JSON boolean, so true is the server's verdict.
			// False also stands for a non-200 status, an empty reply and malformed JSON.
			Type jsontype = new TypeToken<Result<Boolean>>() {
			}.getType();
			Result<Boolean> r = new Gson().fromJson(result, jsontype);
			if (r != null) {
				if (r.status != 200) {
					Log.e(TAG, "errorcode:" + r.status + ";message:"
							+ r.message);
					return false;
				} else {
					return r.data;
				}
			} else {
				Log.e(TAG, "validate num result is null");
			}
		} catch (JsonSyntaxException jse) {
			Log.e(TAG, jse.getMessage());
		}
		return false;
	}
}
