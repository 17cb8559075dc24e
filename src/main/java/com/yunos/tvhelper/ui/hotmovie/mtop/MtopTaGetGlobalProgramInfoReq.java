/*
 * Request for global program info, named by gprogram_id and sequence; it calls API version 1.0
 * with neither encoding nor session, and validation always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetGlobalProgramInfoReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getGlobalProgramInfo";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String gprogram_id;
    public String sequence;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }


}
