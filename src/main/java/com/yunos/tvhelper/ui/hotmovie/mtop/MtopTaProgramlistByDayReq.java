/*
 * Mtop request for a per-day program list. programParas carries the query parameters as one
 * string, and the validation check always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaProgramlistByDayReq extends MtopPublic.TvhMtopReq {
    public String programParas;

    public String API_NAME = "mtop.yunos.alitvvideo.ta.programlist.everyday";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
