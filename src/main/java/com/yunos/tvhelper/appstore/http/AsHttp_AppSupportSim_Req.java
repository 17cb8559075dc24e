/*
 * Request sent with method getAppSupportSimulator and a single package name in params, which the
 * caller sets before sending.
 */
package com.yunos.tvhelper.appstore.http;

public class AsHttp_AppSupportSim_Req extends AsHttpBaseReq {

    public AsHttpReqParams params = new AsHttpReqParams();

    public AsHttp_AppSupportSim_Req() {
        super("getAppSupportSimulator");
    }

    /**
     * <pre>
     * packageName          Request Body
     * </pre>
     */
    public class AsHttpReqParams {
        public String packageName;
    }

}
