/*
 * Builds a request for the traced-status endpoint that carries one program id. NEED_ECODE is true,
 * and the validity check accepts a null programId.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaIsProgramTracedReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.isProgramTraced";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = false;
    
    public String programId;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
