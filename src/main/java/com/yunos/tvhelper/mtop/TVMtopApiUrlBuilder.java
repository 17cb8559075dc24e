/*
 * Builds the signed query string for an MTOP api3 GET request. Global parameters are collected
 * from XState: time, device, app key, location, imei and imsi. Request fields and session values
 * are added, the whole map is signed with the SignImpl created in init, and the map is then
 * URL-encoded as "?k=v&...". init must run before genHttpParamsMapForApi3, because it creates the
 * signer and captures imei and imsi. converMapToDataStr is a separate helper that builds the
 * brace-wrapped data field for requests.
 */
package com.yunos.tvhelper.mtop;

import com.yunos.lib.tvhelperengine.mtop.TVMtopRequest;

import android.content.Context;

import com.yunos.lib.tvhelperengine.util.Global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.security.ISign;
import mtopsdk.security.SignImpl;
import mtopsdk.xstate.XState;

/**
 * API URL生成工具类
 */
public class TVMtopApiUrlBuilder {

    private static final String TAG = "MtopApiUrlBuilder";

    static private SignImpl mSign;

    /**
     * The signer is created only once. Later init calls refresh imei and imsi but keep the first
     * signer with its app key and secret.
     */
    static public void init(Context context) {
        // 修改imei和imsi字段
        imei = XState.getImei();
        imsi = XState.getImsi();

        // 根据环境 设置加签appkey 和 密钥
        if (null == mSign) {
            mSign = new SignImpl();
            mSign.setAppKey(Global.getCurrentAppKey());
            mSign.setAppSecret(Global.getCurrentAppSecret());
            mSign.init(context);
        }
    }

    /**
     * 生成MTOP API的URL参数部分
     *
     * @return String
     */
    public static String genApiFullUrl(TVMtopRequest mtopRequest) {

        //1.生成最终所需的字符串参数
        Map<String, String> httpParaMap = genHttpParamsMapForApi3(mtopRequest);
        // A null map means the request was invalid or signing failed, and the caller then gets
        // null instead of a query string.
        if (httpParaMap == null) {
            return null;
        }

        int placeAll = httpParaMap.size();
        // placeCurrent counts entries from 1, so "&" is written after every entry except the last;
        // with three entries, it follows only the first and the second.
        int placeCurrent = 1; //记录当前分割符位置, 最后一个分割符后无&

        StringBuilder builder = new StringBuilder();
        builder.append("?");

        for (Map.Entry<String, String> entry : httpParaMap.entrySet()) {
            try {
                // Keys are appended as they are, and only the values are URL-encoded as UTF-8.
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (placeCurrent < placeAll)
                builder.append("&");
            placeCurrent++;

        }
        return builder.toString();
    }

    public static Map<String, String> genHttpParamsMapForApi3(TVMtopRequest mtopRequest) {

        Map<String, String> urlParams = null;
        if (mtopRequest != null && mtopRequest.validate()) {
            // 获取Global参数
            urlParams = initGlobalParams();

            // 不能为空, 必须的字段
            urlParams.put("api", mtopRequest.getApiName());
            urlParams.put("v", mtopRequest.getVersion());
            urlParams.put("data", mtopRequest.getData());
            urlParams.put("pv", XState.getProtocolVersion());
            String sid = XState.getSid();
            // If ecode is needed, ecode is added, along with sid when it is non-blank. If ecode is
            // not needed but a session is, only a non-blank sid is added. Otherwise neither is
            // added.
            if (mtopRequest.isNeedEcode()) {
                urlParams.put("ecode", XState.getEcode());
                // sid可空字段，若是需要登录的接口会添加ecode和sid
                if (StringUtils.isNotBlank(sid)) {
                    urlParams.put("sid", sid);
                }
            }
            if (!mtopRequest.isNeedEcode() && mtopRequest.isNeedSession()
                    && StringUtils.isNotBlank(sid)) {
                // 不需要ecode但需要会话时只添加sid
                urlParams.put("sid", sid);
            }

            // 构建签名上下文
            ISign.SignCtx signCtx = new ISign.SignCtx(0, XState
                    .getAppkey());

            // 加签
            String sign = mSign.getMtopSignApi3(urlParams, signCtx);

            if (StringUtils.isBlank(sign)) {
                String logStr = "api=" + mtopRequest.getApiName() + ";v=" + mtopRequest.getVersion()
                        + " getMtopSignApi3 "
                        + " failed";
                TBSdkLog.e(TAG, logStr);
                urlParams = null;
            } else {
                urlParams.put("sign", sign);
                // ecode is removed only after signing, so it contributes to the signature but is
                // never sent in the query string.
                if (urlParams.containsKey("ecode")) {
                    urlParams.remove("ecode");
                }
            }
        } else {
            TBSdkLog.e(TAG, "mtopRequest is invalid.");
        }

        return urlParams;
    }

    /**
     * 将 Map 类型的注册信息，解析为字符串类型
     **/
    public static String converMapToDataStr(Map<String, String> map) {
        // Produces {"key":value,...}, with each value inserted raw, so callers must quote string
        // values themselves. Entries with a null key or value are skipped, and a null or empty map
        // gives "{}".
        StringBuilder sb = new StringBuilder();
        String dataStr = "{";
        if (map != null && map.size() > 0) {
            Set<Entry<String, String>> entrys = map.entrySet();

            Entry<String, String> element;
            Iterator<Entry<String, String>> iter = entrys.iterator();
            String key, value;
            while (iter.hasNext()) {
                element = iter.next();
                key = element.getKey();
                value = element.getValue();

                if (key != null && value != null) {
                    sb.append("\"" + key + "\":" + value + ",");
                }
            }

            // Trims the trailing comma; this check is true whenever at least one entry was
            // appended.
            if (sb.toString().length() > 1) {
                dataStr += sb.substring(0, sb.toString().length() - 1);
            }
        }

        return dataStr + "}";
    }

    private static String imei;
    private static String imsi;

    private static HashMap<String, String> initGlobalParams() {
        HashMap<String, String> globalParams = new HashMap<String, String>();
        if (StringUtils
                .isNotBlank(XState.getLat())
                && StringUtils.isNotBlank(XState
                .getLng())) {
            globalParams.put("lat", XState.getLat());
            globalParams.put("lng", XState.getLng());
        }

        String t_offset = XState.getTimeOffset();
        long time_offset = 0l;
        if (StringUtils.isNotBlank(t_offset)) {
            try {
                time_offset = Long.parseLong(t_offset);
            } catch (NumberFormatException e) {
                TBSdkLog.e(TAG, "parse t_offset failed");
            }
        }
        // t is the current time in seconds shifted by the XState time offset, and an unparsable
        // offset is logged and treated as 0. For example, a clock of 10500 ms with offset "3"
        // gives t = 10 + 3 = 13.
        globalParams.put("t",
                String.valueOf((System.currentTimeMillis() / 1000 + time_offset)));

        String ttid = XState.getTtid();
        if (StringUtils.isNotBlank(ttid)) {
            globalParams.put("ttid", ttid);
        }

        String deviceId = XState.getDeviceId();
        if (StringUtils.isNotBlank(deviceId)) {
            globalParams.put("deviceId", deviceId);
        }

        String appKey = XState.getAppkey();
        // appKey, imei and imsi are put even when null or blank, unlike ttid and deviceId.
        globalParams.put("appKey", appKey);

        globalParams.put("imei", imei);

        globalParams.put("imsi", imsi);
        return globalParams;
    }
}
