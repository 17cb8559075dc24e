/*
 * Request for apps related to one app; the caller sets appID and length in params before sending.
 */
package com.yunos.tvhelper.appstore.http;

/**
 * Get Related Apps.
 *
 */
public class AsHttp_RelatedApps_Req extends AsHttpBaseReq {

    public AsHttpReqParams params = new AsHttpReqParams();

    public AsHttp_RelatedApps_Req() {
        super("getRelatedApps");
    }

    public class AsHttpReqParams {

        public String appID;
        public int length;

    }

}
