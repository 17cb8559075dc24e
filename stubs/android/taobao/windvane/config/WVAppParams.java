/*
 * Stand-in for WindVane's app parameters (maker's SDK): plain values handed to WindVaneSDK.init.
 */
package android.taobao.windvane.config;

public class WVAppParams {
    public String imei;
    public String imsi;
    public String appKey;
    public String appVersion;
    public String ttid;
    public String appTag;
    public String deviceId;
}
