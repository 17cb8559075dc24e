/*
 * Builds a request for the access-trace endpoint that carries one program id. The endpoint name,
 * version and flags are public non-final instance fields, so each request can change them, and the
 * validity check accepts every field value.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaAccessTraceProgramReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.accessTraceProgram";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    
    public String programId;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
