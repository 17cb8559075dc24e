/*
 * Request for the app category call, sent with device_model and version, with ecode and session
 * off, and accepted by validation unconditionally.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetAppCategoryReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.yunos.alitvvideo.ta.app.getAppCategory";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String device_model;
    public String version;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
