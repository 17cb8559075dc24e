/*
 * Mutable settings object with public fields and defaults, handed whole to AsrJniImp.init, which
 * passes it to the native init call, so fields must be changed before that call.
 */
package com.yunos.tvhelper.asr.biz.main.jni;

public class AsrInitCfg {

    public final static String DEFAULT_ETAO_HOST = "speechapi.m.taobao.com";
    public final static String DEFAULT_APP_KEY = "YOUR_APP_KEY";
    public final static String DEFAULT_APPLICATION_ID = "YOUR_APPLICATION_ID";

    public String address = DEFAULT_ETAO_HOST;
    public String appKey = DEFAULT_APP_KEY;
    public String appId = DEFAULT_APPLICATION_ID;
    public String sc = "opu";
    public String queryType = "dialogue";
    public String dsType = "dialogue";
    public String longitude = "";
    public String latitude = "";
    public String level1 = "";
    public String level2 = "";
    public String level3 = "";
    public String level4 = "";
    public String level5 = "";
}
