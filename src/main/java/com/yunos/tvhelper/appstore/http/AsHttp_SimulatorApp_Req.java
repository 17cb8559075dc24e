/*
 * Paged request for one simulator's apps; the caller sets simulatorName, page and itemsPerPage in
 * params.
 */
package com.yunos.tvhelper.appstore.http;

public class AsHttp_SimulatorApp_Req extends AsHttpBaseReq {

    public AsHttpReqParams params = new AsHttpReqParams();

    public AsHttp_SimulatorApp_Req() {
        super("listCurSimulatorApps");
    }

    public class AsHttpReqParams {
        public String simulatorName;
        public int page;
        public int itemsPerPage;
    }

}
