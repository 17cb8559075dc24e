/*
 * Request for one app's details; the caller sets params.appId before sending.
 */
package com.yunos.tvhelper.appstore.http;

public class AsHttp_AppDetail_Req extends AsHttpBaseReq {

    public AsHttpReqParams params = new AsHttpReqParams();

    public AsHttp_AppDetail_Req() {
        super("queryAppDetail");
    }

    public class AsHttpReqParams {
        public String appId;
    }

}
