/*
 * Checks with the server whether a video number exists, sending it as a signed GET query. It
 * returns the parsed ValidateNumBean, or null on any failure. Number and type can be given in the
 * constructor or through SetNum and SetType, and both must be set before validateNum runs.
 */
package com.yunos.videochat.number.businessdata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yunos.videochat.base.businessdata.ClientDevType;
import com.yunos.videochat.base.businessdata.Result;
import com.yunos.videochat.base.businessdata.ValidateNumBean;
import com.yunos.videochat.number.business.NumberManager;
import com.yunos.videochat.number.common.NumberConstant;
import com.yunos.videochat.number.common.NumberUtil;

import java.lang.reflect.Type;

public class ValidateNumDao {
	private static final String TAG = "ValidateNumDao";

	private String number;
	private String sign;
	private ClientDevType type;

	public ValidateNumDao() {

	}

	public ValidateNumDao(String number, ClientDevType type) {
		this.number = number;
		this.type = type;
	}

	public void SetNum(String number) {
		this.number = number;
	}

	public void SetType(ClientDevType type) {
		this.type = type;
	}

	/**
	 * 请求服务器检测视频号码是否存在
	 */
	public ValidateNumBean validateNum() {

		String numKey = NumberManager.getInstance().getNumKey();
		String checkNumUrl = NumberConstant.KEY_CHECK_NUM_URL;

		String param = "number=" + number;

		// For number 123 the hashed text is "number=123" followed directly by the number key. When
		// the type has a prefix, that prefix is then placed before the digest.
		sign = NumberUtil.md5(param + numKey);

		if (type.hasPreFix()) {
			sign = type.getPrefix() + sign;
		}

		String url = checkNumUrl + "?" + param + "&sign=" + sign;
		String result = NumberUtil.executeHttpGet(url);
		try {
			Type jsontype = new TypeToken<Result<ValidateNumBean>>() {
			}.getType();
			Result<ValidateNumBean> r = new Gson().fromJson(result, jsontype);
			// Null here means the reply body was null or empty.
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
