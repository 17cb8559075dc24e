/*
 * Runs a scan-to-login on a background thread: it refreshes token info, sends a discern request
 * with the scanned code, reads data.token from the JSON reply, then sends a sync-login request
 * with that token. A reply containing "SUCCESS" counts as success. The result goes to the
 * listener's loginTVSuccess or loginTVFailed, called on that worker thread. Static helpers check
 * that a QR string is the fixed URL prefix plus exactly 32 characters, and extract those
 * characters.
 */
package com.yunos.tvhelper.qrcodescanner;

import com.yunos.lib.tvhelperengine.mtop.TVMtopRequest;
import com.yunos.lib.tvhelperengine.mtop.TVMtopRequestCreater;
import com.yunos.lib.tvhelperengine.mtop.TVMtopSDK;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoScanLogin {

	
	private String tag()
	{
		return LogEx.tag(this);
	}
	
	private LoginTVListener mLoginTVListener;
	
	public TaobaoScanLogin(LoginTVListener listener)
	{
		mLoginTVListener = listener;

	}
	
	public void startLogin(String scanCode) {
		Thread tThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean bScanLoginSuc = false;
				try{
					// If the token refresh fails, no request is sent and the failure callback
					// runs.
					final boolean bGetMtopTokenInfoSuc = TVMtopSDK.updateMtopTokenInfo();
					LogEx.i(tag(), "get more login info, result: " + bGetMtopTokenInfoSuc);
					if(bGetMtopTokenInfoSuc){
						TVMtopRequest scanDiscernRequest = TVMtopRequestCreater.createTaobaoMtopLoginScanDiscernRequest(0, scanCode);
						String resp = TVMtopSDK.sendRequest(scanDiscernRequest);
						// A null reply parses as an empty object, so it ends in the missing-data
						// branch instead of throwing.
						JSONObject json = new JSONObject(resp != null ? resp : "{}");
						if(json.has("data")){
							JSONObject dataJson = json.getJSONObject("data");
							if(dataJson.has("token")){
								String scanToken = dataJson.getString("token");
								if(scanToken != null){
									TVMtopRequest scanSyncLoginRequest = TVMtopRequestCreater.createTaobaoMtopLoginScanSyncLoginInfo(scanToken);
									resp = TVMtopSDK.sendRequest(scanSyncLoginRequest);
									if(resp != null){
										// Success is a plain substring test on the raw reply, not
										// a parsed field.
										bScanLoginSuc = resp.contains("SUCCESS");
									}else{
										LogEx.i(tag(), "sync login state failed.\n");
									}
								}else{
									LogEx.i(tag(), "get scanToken failed.\n");
								}
							}else{
								LogEx.i(tag(), "LoginScanDiscernRequest failed to get token: ");
							}
						}else{
							LogEx.i(tag(), "LoginScanDiscernRequest faild to get data: ");
						}
					}
				}catch(JSONException jsonException){
					// Malformed JSON leaves bScanLoginSuc false, so the failure callback still
					// runs.
					jsonException.printStackTrace();
				}
				// Callbacks run on the worker thread, so listener code that touches views must
				// post to the UI thread.
				if(bScanLoginSuc){
					mLoginTVListener.loginTVSuccess();
				}else{
					mLoginTVListener.loginTVFailed();
				}
			}
		});
		// startLogin returns at once; the result arrives only through the listener.
		tThread.start();
		LogEx.i(tag(), "start scanLogin.\n");
	}
	
	public static boolean isValidTaobaoOriginQRCode(String originUrlQRCode) {
		boolean isValid = false;
		// The length must equal the prefix length plus 32, so a shorter or longer key is rejected.
		isValid = ((originUrlQRCode != null) && (originUrlQRCode.startsWith("http://ma.taobao.com/rl/")) && (originUrlQRCode.length() == "http://ma.taobao.com/rl/".length() + 32));
		return isValid;
	}
	
	/**
	 * 	taobao original URL QRCode string: "http://ma.taobao.com/rl/" followed by 32 characters of key params
	 */
	public static String getTaobaoOriginLoginKeyParams(String taobaoOriginUrlQRCode) {
		String param = null;
		if(isValidTaobaoOriginQRCode(taobaoOriginUrlQRCode)) {
			// Returns the 32 characters after the prefix, or null when the string fails the check.
			param = taobaoOriginUrlQRCode.substring("http://ma.taobao.com/rl/".length());
		}
		return param;
	}

}
