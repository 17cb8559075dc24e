/*
 * Maps the cloud's JSON answers onto bean classes with fastjson, catching every parse failure and
 * returning null for it.
 */
package com.youku.videochatsdk.utils;

import com.alibaba.fastjson.JSON;
import com.youku.videochatsdk.bean.RTCAuthInfo;

/** Parses the cloud's answers into the call's beans. */
public class ParserJsonUtils {

    /** The "data" object of the room token answer; null when it can't be read. */
    public static RTCAuthInfo parserLoginJson(String data) {
        try {
            // The string is read directly as the data object, so callers must pass the data part
            // of the answer, not the whole response.
            RTCAuthInfo.RTCAuthInfo_Data parsed = JSON.parseObject(data, RTCAuthInfo.RTCAuthInfo_Data.class);
            if (parsed == null) {
                return null;
            }
            RTCAuthInfo info = new RTCAuthInfo();
            info.data = parsed;
            return info;
        } catch (Exception e) {
            VCLog.e("ParserJsonUtils", "parserLoginJson failed: " + e);
            return null;
        }
    }
}
