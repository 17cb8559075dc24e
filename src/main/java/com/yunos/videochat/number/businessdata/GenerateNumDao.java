/*
 * Asks the server to generate a video number for a device uuid through a signed GET request and
 * parses the JSON reply into a GenerateNumBean. The signature is NumberUtil.md5 of the query
 * string with the key from NumberManager appended, prefixed when the client type has a prefix. A
 * non-200 status, a reply that parses to null or malformed JSON all yield null.
 */
package com.yunos.videochat.number.businessdata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yunos.videochat.base.businessdata.ClientDevType;
import com.yunos.videochat.base.businessdata.GenerateNumBean;
import com.yunos.videochat.base.businessdata.Result;
import com.yunos.videochat.number.business.NumberManager;
import com.yunos.videochat.number.common.NumberConstant;
import com.yunos.videochat.number.common.NumberUtil;

import java.lang.reflect.Type;

public class GenerateNumDao {
	private static final String TAG = "GenerateNumDao";

	private String uuid;
	private String sign;
	private ClientDevType type;

	public GenerateNumDao(String uuid, ClientDevType type) {
		this.uuid = uuid;
		this.type = type;
	}

	/**
	 * 请求服务器生成视频号码，成功返回视频号码
	 */
	public GenerateNumBean generateNum() {

		String param = "uuid=" + uuid;

		String numKey = NumberManager.getInstance().getNumKey();
		String getNumUrl = NumberConstant.KEY_GET_NUM_URL;
		// The key is appended straight after the query, so for uuid abc the hashed text is
		// "uuid=abc" then the key. The uuid is not URL-encoded, so the signed text and the sent
		// text are identical.
		sign = NumberUtil.md5(param + numKey);

		// type must be non-null here.
		if (type.hasPreFix()) {
			sign = type.getPrefix() + sign;
		}

		String url = getNumUrl + "?" + param + "&sign=" + sign;
		String result = NumberUtil.executeHttpGet(url);
		try {
			Type jsonType = new TypeToken<Result<GenerateNumBean>>() {
			}.getType();

			Result<GenerateNumBean> r = new Gson().fromJson(result, jsonType);
			if (r != null) {
				if (r.status != 200) {
					Log.e(TAG, "errorcode:" + r.status + ";message:" + r.message);
					return null;
				} else {
					return r.data;
				}
			} else {
				Log.e(TAG, "r is null");
			}
		} catch (JsonSyntaxException ex) {
			Log.e(TAG, ex.getMessage());
		}
		return null;
	}
}
