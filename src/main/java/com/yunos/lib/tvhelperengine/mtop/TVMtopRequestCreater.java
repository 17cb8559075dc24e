/*
 * Factory methods that fill TVMtopRequest objects for specific login APIs and for arbitrary API
 * calls. The login factories build their data through TVMtopApiUrlBuilder.converMapToDataStr. They
 * quote string values themselves, because that method writes values raw.
 */
package com.yunos.lib.tvhelperengine.mtop;

import java.util.HashMap;
import java.util.Map;

public class TVMtopRequestCreater {
	public static TVMtopRequest createTaobaoMtopLoginScanDiscernRequest(int type, String info) {
		TVMtopRequest request = new TVMtopRequest();
		request.setApiName("com.taobao.mtop.login.scan.discern");
		request.setNeedEcode(false);
		// Sent without ecode or session, so neither ecode nor sid is added or signed for this
		// call.
		request.setNeedSession(false);
		request.setVersion("1.0");
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("type", String.valueOf(type));
		// For type 2 and info abc, the data becomes {"type":2,"info":"abc"}, with key order set by
		// HashMap.
		dataMap.put("info", "\"" + info + "\"");
		String dataStr = TVMtopApiUrlBuilder.converMapToDataStr(dataMap);
		request.setData(dataStr);
		return request;
	}
	
	public static TVMtopRequest createTaobaoMtopSsoLogin(String ssoToken) {
		TVMtopRequest request = new TVMtopRequest();
		request.setApiName("com.taobao.wireless.sys.ssoLogin");
		request.setNeedEcode(false);
		request.setNeedSession(false);
		request.setVersion("3.0");
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("ssoToken", "\"" + ssoToken + "\"");
		String dataStr = TVMtopApiUrlBuilder.converMapToDataStr(dataMap);
		request.setData(dataStr);
		return request;
	}

	public static TVMtopRequest createTaobaoMtopLoginScanSyncLoginInfo(String scanToken) {
		TVMtopRequest request = new TVMtopRequest();
        request.setApiName("com.taobao.mtop.login.scan.syncLoginInfo");
        // Needs both ecode and session, which are included only if the current token holds them.
        request.setNeedEcode(true);
        request.setNeedSession(true);
        request.setVersion("1.0");
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("token", "\"" + scanToken + "\"");
        // Left unquoted, so state is written as a JSON number.
        dataMap.put("state", "1");
        String dataStr = TVMtopApiUrlBuilder.converMapToDataStr(dataMap);
        request.setData(dataStr);
        return request;
	}
	
	/**
	 * 创建一个mtop请求.params即是api接口要求的参数
	 * @param api
	 * @param params
	 * @return
	 */
	public static TVMtopRequest CreateMtopRequest(String api, String params){
		TVMtopRequest request = new TVMtopRequest();
        request.setApiName(api);
        request.setNeedEcode(true);
        request.setNeedSession(true);
        request.setVersion("1.0");
        // params is used verbatim as the data string, so it must already be JSON text; an empty
        // string fails validate.
        request.setData(params);
        return request;
	}
}
