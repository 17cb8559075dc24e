/*
 * Fetches version information for a video number and uuid from the server with a signed GET
 * request, parsed into a GetVersionBean. The fields come from the three-argument constructor or
 * the setters, and all must be set before getVersion, which reads them directly. The query is
 * number then uuid, hashed with the number key appended. Every kind of failure returns null.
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

public class GetVersionDao {
	private static final String TAG = "UpdateVersionDao";

	private String number;
	private String sign;
	private String uuid;
	private ClientDevType type;

	public GetVersionDao() {

	}

	public GetVersionDao(String number, String uuid, ClientDevType type) {
		this.number = number;
		this.type = type;
		this.uuid = uuid;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void SetUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setType(ClientDevType type) {
		this.type = type;
	}

	/**
	 * 请求服务器获取号码对应的版本信息
	 */
	public GetVersionBean getVersion() {

		String numKey = NumberManager.getInstance().getNumKey();
		String getVersionUrl = NumberConstant.KEY_GET_VERSION_URL;

		String param = "number=" + number + "&uuid=" + uuid;

		sign = NumberUtil.md5(param + numKey);

		// Unlike the uuid, number and validation requests, the prefix is added only for
		// ANDROID_PHONE, not whenever the type reports one. Any other prefixed type is signed here
		// without its prefix.
		if (type == ClientDevType.ANDROID_PHONE) {
			sign = ClientDevType.ANDROID_PHONE.getPrefix() + sign;
		}

		String url = getVersionUrl + "?" + param + "&sign=" + sign;
		String result = NumberUtil.executeHttpGet(url);
		Log.v("aa", "getVersion jsonData:" + result);
		try {
			Type jsontype = new TypeToken<Result<GetVersionBean>>() {
			}.getType();
			Result<GetVersionBean> r = new Gson().fromJson(result, jsontype);
			// A non-200 status is logged with its message, and together with an empty reply or bad
			// JSON it falls through to null.
			if (r != null) {
				if (r.status != 200) {
					Log.e(TAG, "errorcode:" + r.status + ";message:"
							+ r.message);
					return null;
				} else {
					return r.data;
				}
			} else {
				Log.e(TAG, "validate num result is null");
			}
		} catch (JsonSyntaxException jse) {
			Log.e(TAG, jse.getMessage());
		}
		return null;
	}
}
