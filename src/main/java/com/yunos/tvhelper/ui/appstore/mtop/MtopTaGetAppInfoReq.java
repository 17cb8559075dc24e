/*
 * Request for the app info call keyed by device_model and package_name, with ecode and session
 * flags off and validation that always passes.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetAppInfoReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.yunos.alitvvideo.ta.app.getAppInfo";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String device_model;
    public String package_name;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
