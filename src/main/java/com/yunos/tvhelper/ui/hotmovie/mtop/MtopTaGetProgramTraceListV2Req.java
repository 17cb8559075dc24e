/*
 * Builds a paged request for the second trace-list endpoint. It has the same defaults of page 1
 * and 100 per page, but no traceType field, and validity always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetProgramTraceListV2Req extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.getProgramTraceListV2";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = false;
    
    public int page = 1;
    public int pageSize = 100;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
