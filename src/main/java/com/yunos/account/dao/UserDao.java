/*
 * Wraps a remote account service's open API for login, login-name checking, account activation,
 * token refresh, proxy tokens, login-id lookup and SSO tokens. Each public method builds a
 * YunosAccountClient against accountServer(), sends named OAuthPairBo parameters through callApi,
 * parses the JSON reply and treats only status 200 as success. Most methods sign with the static
 * app_key and app_secret, so these must be set first, while getProxyToken, getKp and
 * refreshAccessToken sign with the key pair held in the Token passed in. Login calls attach a JSON
 * user-agent string built from telephony, GPS and build data, and failure details go into an
 * optional LoginResult.
 */
package com.yunos.account.dao;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yunos.account.client.YunosAccountClient;
import com.yunos.account.client.bo.OAuthPairBo;
import com.yunos.account.client.exception.OAuthException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关数据访问类
 *
 */
public class UserDao {

	/* 所使用的环境 :线上 */
	public static final String OPENAPI_ACCOUNT_SERVER = "https://account.yunos.com/openapi";
	/**
	 * Shared application credentials that every client built in login, loginEx, checkForLogin,
	 * accountActive and getSSOTokenInfo is signed with; refreshAccessToken also copies them into
	 * the token it updates.
	 */
	public static String app_key;
	public static String app_secret;
	  

	/**
	 * Sent as client_identifier in the login calls and as UUID in the user-agent JSON; while null,
	 * the user agent uses a fixed fallback string instead.
	 */
	public static String uuid  = null;
	
	private static final String TAG = "UserDao";

	/** The account open API's address: the system property tvhelper.account.url, else OPENAPI_ACCOUNT_SERVER. */
	private static String accountServer() {
		return System.getProperty("tvhelper.account.url", OPENAPI_ACCOUNT_SERVER);
	}
	
	/**
	 * 获得代理Token
	 * @param clientAppKey
	 * @param token
	 * @return
	 */
	public static Token getProxyToken(String clientAppKey, Token token){
		// Requests an access token for another application's key using the caller's token; the
		// caller's token supplies both the signing key pair and the access_token parameter.
		Token tt;
		try {
			YunosAccountClient client =  new YunosAccountClient(accountServer(), token.appKey, token.appSecret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();
			params.add(new OAuthPairBo("client_app_key", clientAppKey));
			params.add(new OAuthPairBo("access_token", token.access_token));
			String resp = client.callApi("account.apply_proxy_access_token", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
		    // Any other status, or an OAuthException or JSONException (only printed), ends in the
		    // null return below.
		    if(errCode == 200){
		    	result = result.getJSONObject("data");
		    	tt = new Token();
		    	tt.loginId = result.getString("username");
		    	tt.appKey = clientAppKey;
		    	// The proxy token carries no secret, so it cannot later sign its own requests
		    	// through methods that read token.appSecret.
		    	tt.appSecret = null;
		    	tt.access_token = result.getString("accessToken");
		    	tt.kp = token.kp;
		    	return tt;
		    }			
		} catch (OAuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;		
	}
	/**
	 * Builds the same JSON as getUserAgent, plus dt and, when non-null, account_version and ip;
	 * only loginEx uses it.
	 */
	private static String getUserAgentEx(Context context,String deviceType ,String accountVersioin,String ip){
		
		JSONObject jOb = new JSONObject();
		
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imeiCode = null;
			String imsiCode = null;
			if(tm != null){
				imeiCode = tm.getDeviceId();
				imsiCode = tm.getSubscriberId();
			}
			
			//获取不到设备imei、imsi时使用默认值
			if(imeiCode == null){
				imeiCode = "12345778842454";
			}
			if(imsiCode == null){
				imsiCode = "12345778842454";
			}
			
			LocationManager locationMr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The last known GPS fix may be null when none is cached, in which case the fixed
			// coordinate strings below are used.
			Location location = locationMr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			String longitudeStr = null;
			String latitudeStr = null;
			if(location != null){
				longitudeStr = convertToSexagesimal(location.getLongitude());
				latitudeStr = convertToSexagesimal(location.getLatitude());
			}
			if(longitudeStr == null){
				longitudeStr = "111°59'";
			}
			if(latitudeStr == null){
				latitudeStr = "21°27'";
			}
			
			// JSONObject.put with a null value removes the key, so a null deviceType leaves dt out
			// of the JSON.
			jOb.put("dt", deviceType);
			if(accountVersioin != null){
				jOb.put("account_version",accountVersioin);
			}
			if(ip != null){
				jOb.put("ip",ip);
			}
			jOb.put("IMEI", imeiCode);
			jOb.put("IMSI", imsiCode);
			jOb.put("UUID", uuid == null ? "fd845fdsfs54fdfsdfsd" : uuid);
			jOb.put("os_version", Build.VERSION.RELEASE);
			jOb.put("model", Build.MODEL);
			
			jOb.put("longitude", longitudeStr);
			jOb.put("latitude", latitudeStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jOb.toString();
	}
		
	/**
	 * Looks up the kp value for the token's access token; it returns null on a non-200 status or
	 * on caught OAuth and JSON errors, so the declared Exception comes only from other failures.
	 */
	public static String getKp(Token token) throws Exception{
		try {
			YunosAccountClient client =  new YunosAccountClient(accountServer(), token.appKey, token.appSecret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();
			params.add(new OAuthPairBo("access_token", token.access_token));			
			String resp = client.callApi("account.get_loginid_by_access_token", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
		    if(errCode == 200){
		    	result = result.getJSONObject("data");
		    	return result.getString("kp");
		    }			
		} catch (OAuthException e) {			
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Formats a coordinate as degrees, minutes and seconds with the sign in front. For -12.5: du
	 * is 12, the fraction is 0.5, temp is 30.0, fen is 30, seconds are 0.0, giving "-12°30′0.0″".
	 */
	private static String	convertToSexagesimal(double value){
		int du = (int)Math.floor(Math.abs(value));
		// The absolute value is used so that floor and the fraction are the same for negative
		// input; the sign is added back only in the returned string.
		double dLessThanDu =  getdPoint(Math.abs(value));
		double temp =  dLessThanDu *60;
		int fen = (int)Math.floor(temp);
		double miao =  getdPoint(temp) *60;
		if(value < 0){
			return "-" + du + "°" + fen + "′" + miao + "″";
		}
		return du + "°" + fen + "′" + miao + "″";
		
	}
	
	/**
	 * Returns the fractional part of d by subtracting the integer part as BigDecimals built from
	 * decimal strings. For 12.25, "12.25" minus "12" gives 0.25. The result passes through float
	 * before widening to double.
	 */
	private static double getdPoint(double d){
		int intPart = (int) d;
		String dl = Double.toString(d);
		BigDecimal bd1 = new BigDecimal(dl);
		String intl = Integer.toString(intPart);
		BigDecimal bd2 = new BigDecimal(intl);
		return bd1.subtract(bd2).floatValue();
	}
	/**
	 * Builds the user-agent JSON sent by login: device and subscriber ids, UUID, OS release, model
	 * and position, each with a fallback when unavailable.
	 */
	private static String getUserAgent(Context context){
     
		JSONObject jOb = new JSONObject();
		
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imeiCode = null;
			String imsiCode = null;
			if(tm != null){
				imeiCode = tm.getDeviceId();
				imsiCode = tm.getSubscriberId();
			}
			
			//获取不到设备imei、imsi时使用默认值
			if(imeiCode == null||imeiCode.length()<1){
				imeiCode = "12345778842454";
			}
			if(imsiCode == null||imsiCode.length()<1){
				imsiCode = "12345778842454";
			}
			
			LocationManager locationMr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = locationMr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			String longitudeStr = null;
			String latitudeStr = null;
			if(location != null){
				longitudeStr = convertToSexagesimal(location.getLongitude());
				latitudeStr = convertToSexagesimal(location.getLatitude());
			}
			
			if(longitudeStr == null){
				longitudeStr = "111°59'";
			}
			if(latitudeStr == null){
				latitudeStr = "21°27'";
			}
			jOb.put("IMEI", imeiCode);
			jOb.put("IMSI", imsiCode);
			jOb.put("UUID", uuid == null ? "fd845fdsfs54fdfsdfsd" : uuid);
			jOb.put("os_version", Build.VERSION.RELEASE);
			jOb.put("model", Build.MODEL);
			jOb.put("longitude", longitudeStr);
			jOb.put("latitude", latitudeStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jOb.toString();
    	
    }
	/**
	 * 登录，返回Token
	 * @param loginId
	 * @param password
	 * @return
	 * @throws Exception 
	 */
	public static Token login(Context context,LoginResult loginResult,String loginId, String password, String checkCode,boolean typeIsTaobao) throws Exception{
		// The status code is stored in loginResult before branching, so callers see it even when
		// the message or data fields below fail to parse.
		Token tt;
		String message;
		try {
			YunosAccountClient client =  new YunosAccountClient(accountServer(), app_key, app_secret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();
			params.add(new OAuthPairBo("login_identifier", loginId));
			params.add(new OAuthPairBo("plain_password", password));
			if (typeIsTaobao) {
				params.add(new OAuthPairBo("login_type", "taobao"));
			}
			// uuid is sent even while still null; what the client does with a null value is up to
			// YunosAccountClient.
			params.add(new OAuthPairBo("client_identifier",uuid));
			params.add(new OAuthPairBo("code", checkCode));
			// The user agent is gathered at call time, so the Context must be able to provide
			// telephony and location services.
			params.add(new OAuthPairBo("user_agent", getUserAgent(context)));
			String resp = client.callApi("account.login", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
			if(loginResult != null){
				loginResult.setResultStatusCode(errCode);
			}
		   	// On success the token is built from data.accessTokenInfo; loginId comes from the
		   	// caller's argument, not from the reply.
		   	if(errCode == 200){
		   		if(loginResult != null){
		   			loginResult.setResultMsg(result.getString("message"));
		   		}
		    	result = result.getJSONObject("data");
		    	result = result.getJSONObject("accessTokenInfo");
		    	tt = new Token();
		    	tt.loginId = loginId;
		    	tt.appKey = app_key;
		    	tt.appSecret = app_secret;
		    	tt.access_token = result.getString("accessToken");
		    	tt.refreshToken = result.getString("refreshToken");
		    	// expireIn is handed to Token.setExpireIn as a long; how it is stored depends on
		    	// Token.
		    	tt.setExpireIn(result.getLong("expireIn"));
		    	return tt;
		    }else{
		    	if(loginResult != null){
		    		// A failure reply lacking message or data throws JSONException, which is
		    		// caught, so loginResult may hold a status code without a message.
		    		message = result.getString("message");
		    		loginResult.setResultMsg(message);
		    		loginResult.setResultData(result.getString("data"));
		    	}
		    }
		} catch (OAuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return null;	
	}
	
	/**
	 * 扩展登录方法，返回Token
	 * @param loginId
	 * @param password
	 * @return
	 * @throws Exception 
	 */
	public static Token loginEx(Context context,LoginResult loginResult,String loginId, String password, String checkCode,boolean typeIsTaobao,
			String deviceType ,String accountVersion,String ip) throws Exception{
		// Same flow as login, but the user agent comes from getUserAgentEx with device type,
		// account version and IP, and both null returns are logged with distinct messages.
		Token tt;
		String message;
		try {
			YunosAccountClient client =  new YunosAccountClient(accountServer(), app_key, app_secret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();
			params.add(new OAuthPairBo("login_identifier", loginId));
			params.add(new OAuthPairBo("plain_password", password));
			if(typeIsTaobao)
				params.add(new OAuthPairBo("login_type", "taobao"));			
			params.add(new OAuthPairBo("client_identifier",uuid));
			params.add(new OAuthPairBo("code", checkCode));
			params.add(new OAuthPairBo("user_agent", getUserAgentEx(context,deviceType,accountVersion,ip)));
			String resp = client.callApi("account.login", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
			if(loginResult != null){
				loginResult.setResultStatusCode(errCode);
			}
		    if(errCode == 200){
		    	if(loginResult != null){
		    		loginResult.setResultMsg(result.getString("message"));
		    	}
		    	result = result.getJSONObject("data");
		    	result = result.getJSONObject("accessTokenInfo");
		    	tt = new Token();
		    	tt.loginId = loginId;
		    	tt.appKey = app_key;
		    	tt.appSecret = app_secret;
		    	tt.access_token = result.getString("accessToken");
		    	tt.refreshToken = result.getString("refreshToken");
		    	tt.setExpireIn(result.getLong("expireIn"));
		    	return tt;
		    }else{
		    	if(loginResult != null){
		    		message = result.getString("message");
		    		loginResult.setResultMsg(message);
		    		loginResult.setResultData(result.getString("data"));
		    	}
		    }
		    // Reached only for a non-200 status; the exception path logs separately below.
		    Log.i(TAG,"loginEx statuscode:"+errCode);
		    return null;
		} catch (OAuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG,"loginEx exception:");
		return null;	
	}
	
	
	/**
	 * 检查登录名是否可用
	 * @param loginId
	 * @return
	 * @throws Exception 
	 */
	public static boolean checkForLogin(LoginResult loginResult,String loginId,boolean typeIsTaobao) throws Exception{
		try {
			YunosAccountClient client =  new YunosAccountClient(accountServer(), app_key, app_secret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();
			params.add(new OAuthPairBo("login_identifier", loginId));
			if(typeIsTaobao)
				params.add(new OAuthPairBo("login_type", "taobao"));			
			String resp = client.callApi("account.checkforlogin", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
			if(loginResult != null){
				loginResult.setResultStatusCode(errCode);
			}
		    if(errCode == 200){
		    	if(loginResult != null){
		    		loginResult.setResultMsg(result.getString("message"));
		    	}
		    	return true;
		    }else{
		    	if(loginResult != null){
		    		loginResult.setResultMsg(result.getString("message"));
		    		loginResult.setResultData(result.getString("data"));
		    	}
		    }
		} catch (OAuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return false;	
	}
	
	/**
	 * 帐号激活
	 * @param loginResult
	 * @param ticket
	 * @return
	 * @throws Exception 
	 */
	public static Token accountActive(LoginResult loginResult, String ticket) throws Exception {
		// Activates an account with a ticket and, on success, returns a token signed with the
		// static credentials.
		Token tt;
		String message;
		try {
			YunosAccountClient client =  new YunosAccountClient(accountServer(), app_key, app_secret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();
			params.add(new OAuthPairBo("ticket", ticket));
			String resp = client.callApi("account.active", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
			if(loginResult != null){
				loginResult.setResultStatusCode(errCode);
			}
		    if(errCode == 200){
		    	if(loginResult != null){
		    		loginResult.setResultMsg(result.getString("message"));
		    	}
		    	tt = new Token();
		    	// The order matters: loginId is read from data before result is replaced by its
		    	// nested accessTokenInfo object.
		    	result = result.getJSONObject("data");
		    	tt.loginId = result.getString("loginId");
		    	result = result.getJSONObject("accessTokenInfo");
		    	tt.appKey = app_key;
		    	tt.appSecret = app_secret;
		    	tt.access_token = result.getString("accessToken");
		    	tt.refreshToken = result.getString("refreshToken");
		    	tt.setExpireIn(result.getLong("expireIn"));
		    	return tt;
		    } else{
		    	if (loginResult != null) {
		    		message = result.getString("message");
		    		loginResult.setResultMsg(message);
		    		loginResult.setResultData(result.getString("data"));
		    	}
		    }
		} catch (OAuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	/**
	 * 刷新AccessToken，成功时更新并返回传入的Token
	 * @param loginResult
	 * @param oldToken
	 * @return
	 */
	public static Token refreshAccessToken(LoginResult loginResult, Token oldToken) {
		String message;
		// Without a refresh token there is nothing to send, so null is returned before any network
		// call and loginResult is left untouched.
		if(oldToken == null || oldToken.refreshToken == null){
			return null;
		}
		try {
			// The request is signed with the old token's key pair, but on success the token's
			// appKey and appSecret are overwritten with the static values.
			YunosAccountClient client =  new YunosAccountClient(accountServer(), oldToken.appKey, oldToken.appSecret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();
			params.add(new OAuthPairBo("refresh_token", oldToken.refreshToken));
			String resp = client.callApi("account.refresh_access_token", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
			if(loginResult != null){
				loginResult.setResultStatusCode(errCode);
			}
		    if(errCode == 200){
		    	if(loginResult != null){
		    		loginResult.setResultMsg(result.getString("message"));
		    	}
		    	result = result.getJSONObject("data");
		    	// The passed token is changed in place and returned, so other holders of the same
		    	// object see the new access and refresh tokens.
		    	oldToken.loginId = result.getString("username");
		    	oldToken.appKey = app_key;
		    	oldToken.appSecret = app_secret;
		    	oldToken.access_token = result.getString("accessToken");
		    	oldToken.refreshToken = result.getString("refreshToken");
		    	oldToken.setExpireIn(result.getLong("expireIn"));
		    	return oldToken;
		    } else {
		    	if(loginResult != null){
		    		message = result.getString("message");
		    		loginResult.setResultMsg(message);
		    		loginResult.setResultData(result.getString("data"));
		    	}
		    }
		} catch (OAuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	/**
	 * 获取SSO Token信息
	 * @param token
	 * @param mtopAppKey
	 * @param mtopTtid
	 * @param mtopDeviceId
	 * @return
	 */
	public static String getSSOTokenInfo(Context context, Token token, String mtopAppKey, String mtopTtid, String mtopDeviceId){
		// Stays null unless the reply status is 200 and data contains ssoToken.
		String ssotoken = null;
		try {
			YunosAccountClient client =  new YunosAccountClient(accountServer(), app_key, app_secret);
			List<OAuthPairBo> params = new ArrayList<OAuthPairBo>();	
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imeiCode = null;
			String imsiCode = null;
			if(tm != null){
				imeiCode = tm.getDeviceId();
				imsiCode = tm.getSubscriberId();
			}
			
			// Same device and subscriber id fallbacks as getUserAgent, since they are sent as
			// separate imei and imsi parameters here.
			if(imeiCode == null||imeiCode.length()<1){
				imeiCode = "12345778842454";
			}
			if(imsiCode == null||imsiCode.length()<1){
				imsiCode = "12345778842454";
			}
			
			params.add(new OAuthPairBo("appkey", mtopAppKey));
			params.add(new OAuthPairBo("appName", "tvhelper"));
			params.add(new OAuthPairBo("accessToken", token.access_token));
			params.add(new OAuthPairBo("deviceId", mtopDeviceId));
 			params.add(new OAuthPairBo("imei", imeiCode));
			params.add(new OAuthPairBo("imsi", imsiCode));
			params.add(new OAuthPairBo("ttid", mtopTtid));    
            // The token's loginId is sent as nick; a token from getProxyToken or
            // refreshAccessToken carries the server's username here.
            params.add(new OAuthPairBo("nick",token.loginId));            
			String resp = client.callApi("token.apply_Tao_Ssotoken", params);
			JSONObject result = new JSONObject(resp);
			int errCode = result.getInt("status");
		    if(errCode == 200){
		    	result = result.getJSONObject("data");
		    	ssotoken = result.getString("ssoToken");
		    }			
		} catch (OAuthException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ssotoken;	
	}

	/**
	 * Optional out-parameter filled by login, loginEx, checkForLogin, accountActive and
	 * refreshAccessToken; the status code stays 0 when an error occurs before a status is read.
	 */
	public static class LoginResult{
		private String mResultMsg;
		/**
		 * Holds the reply's data field as a string, set only on failure replies.
		 */
		private String mResultData;
		private int mStatusCode;
		public void setResultMsg(String message) {
			mResultMsg = message;
		}
		public String getResultMsg() {
			return mResultMsg;
		}
		public void setResultData(String data) {
			mResultData = data;
		}
		public String getResultData() {
			return mResultData;
		}
		public void setResultStatusCode(int statuscode) {
			mStatusCode = statuscode;
		}
		public int getResultStatusCode() {
			return mStatusCode;
		}
	}
}
