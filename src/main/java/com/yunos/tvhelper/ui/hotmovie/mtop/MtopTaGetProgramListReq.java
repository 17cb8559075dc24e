/*
 * Request for one page of programs under node_id, with page and page_size sent as strings to API
 * version 2.0 without session or encoding; validation always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetProgramListReq extends MtopPublic.TvhMtopReq{

    public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getProgramList";
    public String VERSION = "2.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String page;
    public String page_size;
    public String node_id;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
