/*
 * Chooses the MTOP api3 endpoint for the environment reported by Global, and passes through the
 * current app key and secret.
 */
package com.yunos.tvhelper.mtop;

import com.yunos.lib.tvhelperengine.util.Global;

public class TVMtopConstants {

    // 下面以（）中表示的性质对mtop 的url 进行注释说明（测试、上线、预发对应为test、online、yufa）
    // （测试）
    private final static String MTOP_URL_TEST = "https://api.waptest.taobao.com/rest/api3.do";
    // （线上测试）
    private final static String MTOP_URL_YUFA = "https://api.wapa.taobao.com/rest/api3.do";
    // （线上）
    private final static String MTOP_API3_BASE_URL_STRING = "https://api.m.taobao.com/rest/api3.do";

    /**
     * get MTOP url
     */
    public static String getMTopUrl() {
        // The checks run in order: online, then test, then pre-release. When none of these is set,
        // the online endpoint is returned as the default.
        if (Global.isOnlineEnv()) {
            // 线上
            return MTOP_API3_BASE_URL_STRING;
        } else if (Global.isTestEnv()) {
            // 测试
            return MTOP_URL_TEST;
        } else if (Global.isYuFa()) {
            // 预发
            return MTOP_URL_YUFA;
        } else {
            // 当前环境变量为空，认为是正式环境
            return MTOP_API3_BASE_URL_STRING;
        }
    }

    public static String getMTopAppKey() {
        return Global.getCurrentAppKey();
    }

    public static String getMTopAppSecret() {
        return Global.getCurrentAppSecret();
    }

}
