/*
 * Builds a request for the last-play-sequence endpoint that carries one program id string.
 * NEED_ECODE is false, and the validity check passes even when programId is null.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetLastPlaySequenceReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.getLastPlaySequence";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    
    public String programId;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
