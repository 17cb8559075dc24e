/*
 * Builds the signed query string for API 3.0 requests from a TVMtopRequest, device identifiers,
 * the app key and the current login token. init must be called first, because both the app key
 * lookup and the signing component read the stored Context. genHttpParamsMapForApi3 assembles the
 * parameter map and asks getMtopKeySign for a signature over a parallel set of fields.
 * genApiFullUrl then joins that map into a query string. converMapToDataStr builds the JSON-like
 * data strings that the request factories put into a request.
 */
package com.yunos.lib.tvhelperengine.mtop;

import android.content.Context;
import android.util.Log;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.yunos.account.dao.Token;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.security.SecurityBox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * tvhelper mtop 业务接口url构建工具类.
 *
 */
public class TVMtopApiUrlBuilder {
	
	private static Context mContext;
	
	private static final String TAG = "MtopApiUrlBuilder";
	
	/**
	 * 使用TVMtopApiUrlBuilder之前须要进行初始化.
	 * @param c
	 */
	public static void init(Context c){
		mContext = c;
	}
	
	/**
	 * 生成去掉baseurl的的后面部分.
	 * 这里需要注意的是，生成的url并没有对&符号进行url编码.
	 * @param mtopRequest
	 * @return
	 */
	public static String genApiFullUrl(TVMtopRequest mtopRequest){
		// A null map means the request was invalid or signing failed, and genApiFullUrl passes
		// that null on to its caller.
		Map<String, String> httpParaMap = genHttpParamsMapForApi3(mtopRequest);
		if (httpParaMap == null) {
			return null;
		}
		int paraCount = httpParaMap.size();
		int index = 1;
		// Separators go only between entries, so three entries give ?a=1&b=2&c=3 with no trailing
		// ampersand.
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		for(Map.Entry<String, String> entry:httpParaMap.entrySet()){
			try {
				// Only values are URL-encoded; keys are appended as they are.
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(index < paraCount){
				sb.append("&");
			}
			index++;
		}
		return sb.toString();
	}
	
	/**
	 * api3.0 
	 * @param mtopRequest
	 * @return
	 */
	public static Map<String, String> genHttpParamsMapForApi3(TVMtopRequest mtopRequest) {
		Map<String, String> urlParams = null;
		
		if (mtopRequest != null && mtopRequest.validate()) {
			urlParams = new HashMap<String, String>();
			urlParams.put(TVMtopConstants.KEY_TTID, TVMtopConstants.getTtid());
			urlParams.put(TVMtopConstants.KEY_DEVICEID, TVMtopConstants.getDeviceId());
			urlParams.put(TVMtopConstants.KEY_APPKEY, SecurityBox.getCurrentAppKey(mContext));
			urlParams.put(TVMtopConstants.KEY_IMEI, TVMtopConstants.getImei());
			urlParams.put(TVMtopConstants.KEY_IMSI, TVMtopConstants.getImsi());
			
			urlParams.put(TVMtopConstants.KEY_API, mtopRequest.getApiName());
			urlParams.put(TVMtopConstants.KEY_VERSION, mtopRequest.getVersion());
			urlParams.put(TVMtopConstants.KEY_DATA, mtopRequest.getData());
			urlParams.put(TVMtopConstants.KEY_TIME, mtopRequest.getRequestTime());
			
			Token token = TokenManager.getToken();
			String sid = token.mtopSid;
			String ecode = token.mtopEcode;
			// ecode is sent only when the request asks for it and the token has one. sid is sent
			// when ecode is sent or a session is wanted, and only if the token has a sid.
			boolean isNeedEcode = false;
			boolean isNeedSid = false;
			if (mtopRequest.isNeedEcode() && ecode != null) {
				isNeedEcode = true;
			}
			if ((isNeedEcode || mtopRequest.isNeedSession()) && sid != null) {
				isNeedSid = true;
			}
			if (isNeedEcode) {
				urlParams.put(TVMtopConstants.KEY_ECODE, ecode);
			}
			if (isNeedSid) {
				urlParams.put(TVMtopConstants.KEY_SID, sid);
			}
			
			// getMtopKeySign repeats the same ecode and sid decisions, so the signed fields match
			// the ones sent.
			String sign = getMtopKeySign(mtopRequest);
			if (sign == null) {
				String logStr = "api=" + mtopRequest.getApiName() + ";v=" + mtopRequest.getVersion() +
				    " getMtopSignApi3  failed";
				Log.w(TAG, logStr);
				urlParams = null;
			} else {
				urlParams.put(TVMtopConstants.KEY_SIGN, sign);
				// ecode is part of the signed input, but it is dropped from the outgoing
				// parameters once the sign is in place.
				if (urlParams.containsKey(TVMtopConstants.KEY_ECODE)) {
					urlParams.remove(TVMtopConstants.KEY_ECODE);
				}
			}
		} else {
			Log.w(TAG, "mtopRequest is invalid.");
		}
		return urlParams;
	}
	
	/**
	 * Values are written raw, so callers must quote strings themselves: {type=1, info="\"x\""}
	 * becomes {"type":1,"info":"x"}, in HashMap order. Entries with a null key or value are
	 * skipped, and an empty or null map gives {}.
	 */
	public static String converMapToDataStr(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		String dataStr = "{";
		if (map != null && map.size() > 0) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null && value != null) {
					sb.append("\"").append(key).append("\":").append(value).append(",");
				}
			}
			if (sb.toString().length() > 1) {
				// Drops the trailing comma left by the loop.
				dataStr = dataStr + sb.substring(0, sb.toString().length() - 1);
			}
		}
		return dataStr + "}";
	}
	
	public static String getMtopKeySign(TVMtopRequest mtopRequest) {
		String resultSign = null;
		SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(mContext);
		ISecureSignatureComponent ssComp = sgMgr.getSecureSignatureComp();
		// Returns null when no signing component is available, which makes genHttpParamsMapForApi3
		// return null.
		if (ssComp != null) {
			Token token = TokenManager.getToken();
			String sid = token.mtopSid;
			String ecode = token.mtopEcode;
			boolean isNeedEcode = false;
			boolean isNeedSid = false;
			if (mtopRequest.isNeedEcode() && ecode != null) {
				isNeedEcode = true;
			}
			if ((isNeedEcode || mtopRequest.isNeedSession()) && sid != null) {
				isNeedSid = true;
			}
			SecurityGuardParamContext sgc = new SecurityGuardParamContext();
			sgc.appKey = SecurityBox.getCurrentAppKey(mContext);
			sgc.paramMap.put("API", mtopRequest.getApiName());
			sgc.paramMap.put("DATA", mtopRequest.getData());
			if (isNeedEcode) {
				sgc.paramMap.put("ECODE", ecode);
			}
			if (isNeedSid) {
				sgc.paramMap.put("SID", sid);
            }
			sgc.paramMap.put("IMSI", TVMtopConstants.getImsi());
			sgc.paramMap.put("IMEI", TVMtopConstants.getImei());
			sgc.paramMap.put("V", mtopRequest.getVersion());
			sgc.paramMap.put("TIME", mtopRequest.getRequestTime());
			sgc.requestType = 3;
			resultSign = ssComp.signRequest(sgc);
		}
		return resultSign;
	}
}
