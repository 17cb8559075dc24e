/*
 * Request for a paged app list filtered by catId and catType, with page and page_size sent as
 * strings; ecode and session are off and validation always passes.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetAppListReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.app.getAppList";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String device_model;
    public String catId;
    public String catType;
    public String page;
    public String page_size;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
