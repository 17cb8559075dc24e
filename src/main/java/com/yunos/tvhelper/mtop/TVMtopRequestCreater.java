/*
 * Factory methods that fill a TVMtopRequest with an API name, a version, ecode and session flags,
 * and a data string. The fixed login requests build their data through converMapToDataStr and
 * quote string values themselves. CreateMtopRequest passes the caller's data string through
 * unchanged.
 */
package com.yunos.tvhelper.mtop;

import com.yunos.lib.tvhelperengine.mtop.TVMtopRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * MTopRequest 创建工厂类
 */
public class TVMtopRequestCreater {
    /**
     * 构造扫码登录识别请求
     */
    public static TVMtopRequest createTaobaoMtopLoginScanDiscernRequest(
            int type, String info) {
        TVMtopRequest request = new TVMtopRequest();
        request.setApiName("com.taobao.mtop.login.scan.discern");
        request.setNeedEcode(false);
        request.setNeedSession(false);
        request.setVersion("1.0");

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", String.valueOf(type));
        // Values are inserted raw into the data string, so string values carry their own quotes.
        // Info abc becomes "info":"abc", while type 2 stays unquoted as "type":2.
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

    public static TVMtopRequest createTaobaoMtopLoginScanSyncLoginInfo(
            String scanToken) {
        TVMtopRequest request = new TVMtopRequest();
        request.setApiName("com.taobao.mtop.login.scan.syncLoginInfo");
        request.setNeedEcode(true);
        request.setNeedSession(true);
        request.setVersion("1.0");

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("token", "\"" + scanToken + "\"");
        // state is an unquoted number, which gives "state":1 in the data string.
        dataMap.put("state", "1");
        String dataStr = TVMtopApiUrlBuilder.converMapToDataStr(dataMap);
        request.setData(dataStr);
        return request;
    }

    /**
     * 
     * @param api
     *            api名称
     * @param params
     *            api参数
     * @return 请求对象
     */
    public static TVMtopRequest CreateMtopRequest(String api, String params) {
        TVMtopRequest request = new TVMtopRequest();
        request.setApiName(api);
        // Generic requests always ask for ecode and a session, so genHttpParamsMapForApi3 adds
        // ecode and any non-blank sid to the signed parameters.
        request.setNeedEcode(true);
        request.setNeedSession(true);
        request.setVersion("1.0");
        request.setData(params);
        return request;
    }
}
