/*
 * Logs a TV in from the phone by posting a scanned code and an access token to the account open
 * API on a new thread, then reports the outcome to a LoginTVListener. The static helpers recognise
 * each accepted QR code text format and pull the login key out of it, so a caller first matches
 * the scanned text with an isValid method and then extracts the key with the matching getter.
 * checkAutoLoginResult is a guard in front of postTokenToServer.
 */
package com.yunos.tvhelper.qrcodescanner;

import android.app.Activity;

import com.yunos.account.client.YunosAccountClient;
import com.yunos.account.client.bo.OAuthPairBo;
import com.yunos.account.client.exception.OAuthException;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.util.TokenRequestRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTV {

	/**
	 * Credentials come from Global; the endpoint default can be replaced at call time through the
	 * tvhelper.account.url system property.
	 */
	private static String appKey = Global.YUNOS_ACCOUNT_APPKEY;
	private static String appSercet = Global.YUNOS_ACCOUNT_APPSECRET;
	private static String apiUrl = "https://account.vendor.example/openapi";

	private LoginTVListener mLoginTVListener;
	private Activity mActivity;

	private String tag(){
		return LogEx.tag(this);
	}

	public LoginTV(Activity activity, LoginTVListener mLoginTVListener) {
		this.mActivity = activity;
		this.mLoginTVListener = mLoginTVListener;
	}

	/**
	 * Returns false only for a null token. Otherwise it starts the post and returns true at once,
	 * before the server answers; the login argument is not forwarded, so no secret is sent on this
	 * path.
	 */
	public boolean checkAutoLoginResult(String accessKey, String token, String login) {

		if (token == null) {
			LogEx.i(tag(), "checkAutoLoginResult failed: token is null");
			return false;
		} else {
			LogEx.i(tag(), "checkAutoLoginResult : token received");
		}

		postTokenToServer(accessKey, token, null);

		return true;
	}

	/**
	 * 向服务器发送token，用于登录tv
	 * @param accessKey code scanned from the TV
	 * @param token access token
	 * @param login optional secret, sent only when not empty
	 */
	public void postTokenToServer(final String accessKey, final String token, final String login) {

		// Runs on the thread started below. When new_token is non-null it is sent in place of the
		// original token.
		final Runnable runnable = new TokenRequestRunnable(mActivity) {
			@Override
			public int request(String new_token) {
				// Remains -1 when the API call throws OAuthException or the response is not JSON
				// with a status key; in those cases neither listener callback fires.
				int status = -1;
				try {
					LogEx.i(LoginTV.this.tag(), "postTokenToServer");
					YunosAccountClient yunosAccountClient = new YunosAccountClient(System.getProperty("tvhelper.account.url", apiUrl), appKey, appSercet);
					List<OAuthPairBo> oAuthPairBoList = new ArrayList<OAuthPairBo>();
					oAuthPairBoList.add(new OAuthPairBo("code", accessKey));
					if (new_token == null) {
						oAuthPairBoList.add(new OAuthPairBo("token", token));
					} else {
						oAuthPairBoList.add(new OAuthPairBo("token", new_token));
					}

					// The secret pair is added only for a non-empty login, so both null and ""
					// omit it.
					if (login != null && !"".equals(login)) {
						oAuthPairBoList.add(new OAuthPairBo("secret", login));
					}

					String resp = yunosAccountClient.callApi("tv.receive", oAuthPairBoList);
					LogEx.i(LoginTV.this.tag(), "resp:" + resp);

					try {
						JSONObject jsonObject = new JSONObject(resp);
						status = (Integer)jsonObject.get("status");
						LogEx.i(LoginTV.this.tag(), "json status:" + status);
						// Only an exact 200 counts as success; any other parsed status calls
						// loginTVFailed.
						if (status == 200) {
							if (mLoginTVListener != null) {
								mLoginTVListener.loginTVSuccess();
							}
						} else {
							LogEx.i(LoginTV.this.tag(),"Login TV failed::" +accessKey);
							if (mLoginTVListener != null) {
								mLoginTVListener.loginTVFailed();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						LogEx.e(LoginTV.this.tag(),"Login TV failed: JSONException");
					}

				}catch (OAuthException e) {
					e.printStackTrace();
					LogEx.e(LoginTV.this.tag(), "Login TV failed, postTokenToServer:fail" + e.getMessage());
				}
				return status;
			}
		};

		// Each call starts its own thread, so repeated calls send repeated requests.
		final Thread tread = new Thread(runnable);
		tread.start();
	}

	/**
	 * Wraps k in a request object. For k="abc" it returns
	 * reqData={"reqData":{"type":"get","k":"abc"}}, and it returns "" if building the JSON fails.
	 */
	public static String getQRCodeRequestData(String k) {
		JSONObject reqData = new JSONObject();
		JSONObject d = new JSONObject();
		String strData = "";
		try {
			reqData.put("type", "get");
			reqData.put("k", k);
			d.put("reqData", reqData);
			strData = "reqData=" + d;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strData;
	}

	/**
	 * Valid only when the text has the short-code prefix and at least one character after it;
	 * getKeyCode returns that remainder, or null otherwise.
	 */
	public static boolean isValidShortQRCode(String s){
		if(s!=null && s.startsWith("http://tv.vendor.example/remote?k=") && s.length()>"http://tv.vendor.example/remote?k=".length() ){
			return true;
		}else{
			return false;
		}
	}

	public static String getKeyCode(String s){
		if(isValidShortQRCode(s)){
			return s.substring("http://tv.vendor.example/remote?k=".length());
		}else{
			return null;
		}
	}

	public static boolean isValidLongQRCode(String s){
		if(s!=null && s.startsWith("tv.vendor.example/remote?key1=") && s.length()>"tv.vendor.example/remote?key1=".length() ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Splits the text after the long-code prefix on '&' and '='. It needs exactly three pieces,
	 * value, key name and value, and keeps the first and third: "x&y=z" gives {"x","z"}. The array
	 * is never null, but both entries stay null on any mismatch.
	 */
	public static String[] getLoginKeyParams(String s){
		String[] strParams = new String[2];
		if(isValidLongQRCode(s)){
			String[] sParams = s.substring("tv.vendor.example/remote?key1=".length()).split("[&=]");
			if(sParams.length==3){
				strParams[0] = sParams[0];
				strParams[1] = sParams[2];
			}
		}
		return strParams;
	}

	/**
	 * Exactly 16 ASCII letters or digits, with no prefix.
	 */
	public static boolean isValidOldQRCode(String s){
		if(s!=null && s.matches("^[A-Za-z0-9]+$") && s.length()==16){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Checks the prefix and a total length of prefix plus 16; the 16 key characters themselves are
	 * not checked.
	 */
	public static boolean isValidOriginQRCode(String s){
		if(s != null && s.startsWith("http://tv.vendor.example/remote?login=")
				&& s.length() == "http://tv.vendor.example/remote?login=".length()+16){
			return true;
		}else {
			return false;
		}
	}

	public static String getOriginLoginKeyParams(String s){
		String strParam = null;
		if(isValidOriginQRCode(s)){
			strParam = s.substring("http://tv.vendor.example/remote?login=".length());
		}
		return strParam;
	}

	/**
	 * Same length rule as the origin format, with the bare "login=" prefix.
	 */
	public static boolean isValidQRCodeFromOtherApp(String s) {
		if(s != null && s.startsWith("login=")
				&& s.length() == "login=".length()+16){
			return true;
		}else {
			return false;
		}
	}

	public static String getOtherLoginKeyParams(String s){
		String strParam = null;
		if(isValidQRCodeFromOtherApp(s)){
			strParam = s.substring("login=".length());
		}
		return strParam;
	}

	/**
	 * Checks only the http or https scheme prefix; the rest of the text is not examined.
	 */
	public static boolean isValidUrl(String s) {
		return (s != null && (s.startsWith("http://") || s.startsWith("https://")));
	}

	/**
	 * Fixed APK download prefix followed by exactly 16 characters, which getApkUrlLoginKeyParams
	 * returns.
	 */
	public static boolean isValidApkUrl(String s){
		if(s != null && s.startsWith("http://tv.vendor.example/remote/Remote.apk?login=")
				&& s.length() == "http://tv.vendor.example/remote/Remote.apk?login=".length()+16){
			return true;
		}else {
			return false;
		}
	}

	public static boolean isValidExtApkUrl(String s) {
		return isValidUrl(s) && s.endsWith(".apk");
	}

	public static String getApkUrlLoginKeyParams(String s){
		String strParam = null;
		if(isValidApkUrl(s)){
			strParam = s.substring("http://tv.vendor.example/remote/Remote.apk?login=".length());
		}
		return strParam;
	}
}
