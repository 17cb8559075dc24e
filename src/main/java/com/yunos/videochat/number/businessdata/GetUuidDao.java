/*
 * Requests a phone uuid from the server and returns the parsed GetUuidBean, or null. Device id,
 * hardware id, MAC and product id go out as a signed GET query. Query values are URL-encoded for
 * transport, while the signature covers the same pairs unencoded and in the same fixed order,
 * followed by the number key. The client type may add a prefix to the signature.
 */
package com.yunos.videochat.number.businessdata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yunos.videochat.base.businessdata.ClientDevType;
import com.yunos.videochat.base.businessdata.GetUuidBean;
import com.yunos.videochat.base.businessdata.Result;
import com.yunos.videochat.number.business.NumberManager;
import com.yunos.videochat.number.common.NumberConstant;
import com.yunos.videochat.number.common.NumberUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class GetUuidDao {
	private static final String TAG = "GetUuidDao";

	private String hardwareId;
	private String mac;
	private String deviceId;
	private String productId;
	private ClientDevType type;
	private String sign;

	public GetUuidDao(String hardwareId, String mac, String deviceId,
			String productId, ClientDevType type) {
		this.hardwareId = hardwareId;
		this.mac = mac;
		this.deviceId = deviceId;
		this.productId = productId;
		this.type = type;
	}

	/**
	 * 请求服务器申请手机UUID，成功返回UUID
	 */
	public GetUuidBean getUuid() {

		String param;
		try {
			// Every field must be non-null, since URLEncoder.encode does not accept null. Encoding
			// as UTF-8 keeps characters such as & or = inside an id from splitting the query.
			param = "deviceId=" + URLEncoder.encode(deviceId, "UTF-8")
					+ "&hardwareId=" + URLEncoder.encode(hardwareId, "UTF-8")
					+ "&mac=" + URLEncoder.encode(mac, "UTF-8")
					+ "&productId=" + URLEncoder.encode(productId, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		// the signature is computed over the unencoded parameters
		String paramSign = "deviceId=" + deviceId + "&hardwareId="
				+ hardwareId + "&mac=" + mac + "&productId=" + productId;

		String numKey = NumberManager.getInstance().getNumKey();
		String getPhoneUuidUrl = NumberConstant.KEY_GET_PHONE_UUID_URL;

		// The digest uses the unencoded text, so a MAC of aa:bb is hashed as "mac=aa:bb" but sent
		// as "mac=aa%3Abb". The server therefore has to decode the query before checking the
		// signature.
		sign = NumberUtil.md5(paramSign + numKey);

		if (type.hasPreFix()) {
			sign = type.getPrefix() + sign;
		}

		String url = getPhoneUuidUrl + "?" + param + "&sign=" + sign;
		String result = NumberUtil.executeHttpGet(url);
		try {
			Type jsontype = new TypeToken<Result<GetUuidBean>>() {
			}.getType();
			Result<GetUuidBean> r = new Gson().fromJson(result, jsontype);
			// Only status 200 returns data. Any other status is logged with the server message and
			// yields null, as does a reply that Gson turns into null, which it does for a null or
			// empty string.
			if (r != null) {
				if (r.status != 200) {
					Log.e(TAG, "errorcode:" + r.status + ";message:"
							+ r.message);
					return null;
				} else {
					return r.data;
				}
			} else {
				Log.e(TAG, "get uuid result is null");
			}
		} catch (JsonSyntaxException jse) {
			Log.e(TAG, jse.getMessage());
		}
		return null;
	}
}
