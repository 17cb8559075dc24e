/*
 * Checks a number against a signed HTTP GET endpoint. A DAO can be built with the number and
 * client type, or built empty and set with SetNum and SetType before validateNum. validateNum
 * signs the number query and parses the JSON as Result<ValidateNumBean>. It returns the payload
 * only for status 200, otherwise null.
 */
package com.yunos.videochat.base.businessdata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yunos.videochat.base.common.Util;
import com.yunos.videochat.base.security.SecurityDataManager;

import java.lang.reflect.Type;

/**
 * 校验号码的访问层对象
 */
public class ValidateNumDao {
	private static final String TAG = "ValidateNumDao";
	private String number;
	private String sign;
	private ClientDevType type;

	/**
	 * Leaves number and type null, so SetNum and SetType must run before validateNum; an unset
	 * number is sent as the text "null".
	 */
	public ValidateNumDao() {
		super();
	}

	public ValidateNumDao(String number, ClientDevType type) {
		super();
		this.number = number;
		this.type = type;
	}

	public void SetNum(String num) {
		number = num;
	}

	public void SetType(ClientDevType clientType) {
		type = clientType;
	}

	public ValidateNumBean validateNum() {
		String key = SecurityDataManager.getInstance().getValueByKey(
				"VIDEOCHAT_NUM_KEY");
		String url = SecurityDataManager.getInstance().getValueByKey(
				"CHECK_NUM_URL");
		// Unlike GetUuidDao, the number goes into the URL without encoding, and the signature
		// covers the same text that is sent.
		String param = "number=" + number;
		sign = Util.md5(param + key);
		// Only ANDROID_PHONE gets the prefix; a null type leaves the bare digest.
		if (type == ClientDevType.ANDROID_PHONE) {
			sign = ClientDevType.ANDROID_PHONE.getPrefix() + sign;
		}
		String string = url + "?" + param + "&sign=" + sign;
		String jsonData = Util.executeHttpGet(string);
		try {
			Type type = new TypeToken<Result<ValidateNumBean>>() {
			}.getType();
			// Gson returns null for an empty body; malformed JSON throws JsonSyntaxException,
			// which is logged below and ends in a null result.
			Result<ValidateNumBean> r = new Gson().fromJson(jsonData, type);
			if (r != null) {
				if (r.status != 200) {
					Log.e(TAG, "errorcode:" + r.status + ";message:"
							+ r.message);
				} else {
					return r.data;
				}
			} else {
				Log.e(TAG, "validate num result is null");
			}
		} catch (JsonSyntaxException e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}
}
