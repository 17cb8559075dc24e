/*
 * Builds a paged request for the trace-list endpoint. It defaults to page 1, 100 items per page
 * and traceType 0, and every instance passes its own validity check.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetProgramTraceListReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.getProgramTraceList";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = false;
    
    public int traceType = 0;//0 默认
    public int page = 1;
    public int pageSize = 100;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
