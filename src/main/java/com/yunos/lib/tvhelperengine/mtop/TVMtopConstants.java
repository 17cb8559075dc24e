/*
 * Gathers the parameter names used in API request maps, chooses the endpoint URL and caches device
 * identifiers for requests. init reads the device id and subscriber id through TelephonyManager
 * and stores them in static fields. getImei, getImsi and getDeviceId return null until init has
 * run. getMTopUrl checks a system property first, then the environment flags from Global.
 */
package com.yunos.lib.tvhelperengine.mtop;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yunos.lib.tvhelperengine.util.Global;

public class TVMtopConstants {
	public static final String KEY_API = "api";
	public static final String KEY_DATA = "data";
	public static final String KEY_APPKEY = "appKey";
	public static final String KEY_APPSECRET = "appSecret";
	public static final String KEY_ECODE = "ecode";
	public static final String KEY_SID = "sid";
	public static final String KEY_TIME = "t";
	public static final String KEY_TIME_OFFSET = "t_offset";
	public static final String KEY_VERSION = "v";
	public static final String KEY_SIGN = "sign";
	public static final String KEY_DEVICEID = "deviceId";
	public static final String KEY_IMEI = "imei";
	public static final String KEY_IMSI = "imsi";
	public static final String KEY_APIS_FOR_BIGPIPE = "apis";
	public static final String KEY_TDID = "tdid";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_NETTYPE = "netType";
	public static final String KEY_PV = "pv";
	public static final String KEY_NQ = "nq";
	public static final String KEY_TTID = "ttid";
	public static final String VALUE_PV = "4.0";
	public static final String VALUE_PV_UPGRADE = "4.1";
	public static final String VALUE_TIME_OFFSET = "0";
	
	/**
	 * These are the keys of the map that MTopBizLogic validates and genMtopApiRequestParamMap
	 * fills.
	 */
	public static final String MTOP_API_MAP_KEY_STR = "method";
	public static final String MTOP_PARAMS_MAP_KEY_STR = "params";
	
	private static final String MTOP_API3_BASE_URL_STRING = "https://api.m.taobao.com/rest/api3.do";
	private static final String MTOP_URL_TEST = "https://api.waptest.taobao.com/rest/api3.do";
	private static final String MTOP_URL_YUFA = "https://api.wapa.taobao.com/rest/api3.do";
	
	/** 6 hour in milliseconds. */
	public static final long SIX_HOUR_MILLIS = 6 * 60 * 60 * 1000;
	
	private static String mImei;
	private static String mImsi;
	private static String mDeviceId;
	
	/**
	 * The system property tvhelper.mtop.url, when set, names the address; otherwise any
	 * environment not matched below falls back to the online URL.
	 */
	public static String getMTopUrl(){
		// Order matters: the property overrides every environment flag, and the online flag is
		// tested before isTestEnv and isYuFa, so when several flags hold, the online URL wins.
		if(null != System.getProperty("tvhelper.mtop.url")){
			return System.getProperty("tvhelper.mtop.url");
		}else if(Global.isOnlineEnv()){
			return MTOP_API3_BASE_URL_STRING;
		}else if(Global.isTestEnv()){
			return MTOP_URL_TEST;
		}else if(Global.isYuFa()){
			return MTOP_URL_YUFA;
		}else{
			return MTOP_API3_BASE_URL_STRING;
		}
	}
	
	public static void init(Context c) {
		// 获取手机的IMEI
        String deviceId = null;
        String IMSI = null;
        // A missing telephony service leaves both ids null, so the fallbacks below apply.
        TelephonyManager phoneManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != phoneManager) {
        	deviceId = phoneManager.getDeviceId();
        	IMSI = phoneManager.getSubscriberId();
        }
        // Empty or null ids are replaced by a fixed fallback value, so request parameters built
        // after init carry no blank id.
        if (TextUtils.isEmpty(deviceId)) {
        	deviceId = "12345778842454";
        }
        if (TextUtils.isEmpty(IMSI)) {
            IMSI = "12345778842454";
        }
        // The device id serves as both the IMEI and the device id.
        mImei = deviceId;
        mImsi = IMSI;
        mDeviceId = deviceId;
	}
	
	public static String getImei() {
		return mImei;
	}
	
	public static String getImsi() {
		return mImsi;
	}
	
	/**
	 * Fixed ttid value put into every parameter map built by TVMtopApiUrlBuilder.
	 */
	public static String getTtid() {
		return "tvhelper@tvhelper_android_1.0.0";
	}
	
	public static String getDeviceId() {
		return mDeviceId;
	}
}
