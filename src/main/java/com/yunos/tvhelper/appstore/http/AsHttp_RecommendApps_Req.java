/*
 * Request whose adapteScope is preset to the TV model reported by AppstoreModule; the caller sets
 * only type.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;

public class AsHttp_RecommendApps_Req extends AsHttpBaseReq {

    public AsHttpReqParams params = new AsHttpReqParams();

    public AsHttp_RecommendApps_Req() {
        super("querySecCategoryPage");

        SystemInfo info = AppstoreModule.getInst().getTvSystemInfo();
        if (info != null) {
            params.adapteScope = AppstoreModule.getInst().getTvSystemInfo().model;
        }
        else {
            params.adapteScope = "";
        }
    }

    public class AsHttpReqParams {
        public String type;
        public String adapteScope;
    }

}
