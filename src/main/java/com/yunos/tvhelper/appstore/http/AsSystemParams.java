/*
 * Device and caller fields sent as the system object of every request; AsHttpBaseReq fills them
 * and uses fixed fallbacks when no TV system info exists.
 */
package com.yunos.tvhelper.appstore.http;

public class AsSystemParams {

    public String imei;
    public String netWorkType;
    public String callerName;
    public String callerVer;
    public String productId; // 5
    public String productVer; // Device version
    public String productVerName; // Device version name
    public String lang; // Device lang

}
