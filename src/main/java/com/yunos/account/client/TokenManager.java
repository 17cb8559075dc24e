/*
 * Holds the current login token in a static slot guarded by one lock and persists it as JSON in
 * the app's private SharedPreferences, next to the login time and expiry. Reads and writes of the
 * slot pass Token objects through Token's one-argument constructor rather than handing over the
 * held reference. isLogin first checks the stored timing, then the in-memory token, and falls back
 * to loading the saved one. The timing is written only by saveTokenAndLoginTime, and missing
 * timing counts as timed out, so that call must happen for isLogin to return true.
 */
package com.yunos.account.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.account.dao.Token;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class TokenManager {
	 private static final String TAG = "OAuthG";
	
	public static final String CONTENT_TYPE = "application/octet-stream";


	private static final String SHARE_NAME_LOGIN_TIME = "login_time";
	private static final String SHARE_NAME_EXPIREIN_TIME = "expireIn_time";
	private static final String SHARE_NAME_TOKEN = "login_token";

	private static Token mToken;
	private static final Object mTokenLock = new Object();

	public static Token getToken() {
		synchronized (mTokenLock) {
			return mToken != null ? new Token(mToken) : null;
		}
	}

	public static void setToken(Token token) {
		synchronized (mTokenLock) {
			mToken = new Token(token);
		}
	}
	
	public static boolean isTokenAvailable() {
		synchronized (mTokenLock) {
			return mToken != null ? mToken.isAvailable() : false;
		}
	}

	
	/**
	 * Fills a blank Token by reflection, setting each public String field from the JSON key of the
	 * same name. A missing key or a non-String value throws inside the try and yields null, and so
	 * does a token that fails isAvailable.
	 */
	public static Token getSavedToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String token_json = sp.getString(SHARE_NAME_TOKEN, "");
		if (token_json != null && token_json.length() > 0) {
			Token tk = new Token();
			Class<?> cl = tk.getClass();
			try {
				JSONObject obj = new JSONObject(token_json);
				Field[] fb = cl.getFields();
				for (int i = 0; i < fb.length; i++) {
					Class<?> type = fb[i].getType();
					if (type == String.class) {
						String name = fb[i].getName();
						Field field = cl.getField(name);
						field.set(tk, obj.get(name));
					}
				}
				if (tk.isAvailable()) {
					return tk;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Serializes only public String fields; org.json drops a key whose value is null, which later
	 * makes getSavedToken fail on that key. A null token clears the saved JSON instead.
	 */
	private static void saveToken(Token token, Context context) {
		JSONObject obj = new JSONObject();
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if (token != null) {
			Class<?> cl = token.getClass();
			try {
				Field[] fb = cl.getFields();
				for (int i = 0; i < fb.length; i++) {
					Class<?> type = fb[i].getType();
					if (type == String.class) {
						String name = fb[i].getName();
						Field field = cl.getField(name);
						String value = (String) field.get(token);
						obj.put(name, value);
					}
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(SHARE_NAME_TOKEN, obj.toString());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			clearSavedToken(context);
		}
	}

	public static void logout(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.commit();
		// Replaces the in-memory token with a blank Token and clears the saved JSON, but the login
		// and expiry times stay stored.
		setToken(new Token());
		saveToken(null, context);
	}

	public static boolean isLogin(Context context) {
		boolean ret = false;
		// Timing is checked first, so an expired window returns false even when a token is held in
		// memory.
		if (!CheckTokenTimeOut(context)) {
	        if (isTokenAvailable()) {
	            ret = true;
	        } else {
	            Token tk = getSavedToken(context);
	            setToken(tk);
	            if (isTokenAvailable()) {
	                ret = true;
	            }
	        }
		}
		return ret;
	}

	public static void clearSavedToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SHARE_NAME_TOKEN, "");
		editor.commit();
	}

	/**
	 * The token and the timing are committed in two separate writes. A null token stores zeros,
	 * which CheckTokenTimeOut reads as timed out.
	 */
	public static void saveTokenAndLoginTime(Context context, Token token) {
		saveToken(token, context);
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (token != null) {
		    editor.putLong(SHARE_NAME_EXPIREIN_TIME, token.getExpireIn());
			editor.putLong(SHARE_NAME_LOGIN_TIME, System.currentTimeMillis());
		}
		else {
            editor.putLong(SHARE_NAME_EXPIREIN_TIME, 0);
			editor.putLong(SHARE_NAME_LOGIN_TIME, 0);
		}
		editor.commit();
	}

	/**
	 * Returns true, meaning timed out, when either stored value is zero or missing. Elapsed time
	 * is in seconds, so expireIn is compared as seconds. Only 90% of the window counts: with
	 * expireIn 3600 the limit is 3240, so a login 1000 seconds ago is still valid. A negative
	 * elapsed time, from a clock set back, also counts as timed out.
	 */
	private static boolean CheckTokenTimeOut(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		long login_time = sp.getLong(SHARE_NAME_LOGIN_TIME, 0);
		long expireIn_time = sp.getLong(SHARE_NAME_EXPIREIN_TIME, 0);
		boolean ret = true;
		if (login_time > 0 && expireIn_time > 0) {
			long currentTimeSec = (System.currentTimeMillis() - login_time) / 1000;
                        /** 只判断10分之9的有效时间 */
			expireIn_time=9 * expireIn_time / 10;
			if (currentTimeSec >= 0 && currentTimeSec < expireIn_time) {
				ret = false;
			}
		}
		return ret;
	}
}
