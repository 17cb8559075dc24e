/*
 * Builds a request for the play-log update endpoint with a program id and the last played
 * sequence, both as strings. Here NEED_ECODE is true, and the check accepts any values, including
 * nulls.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaAddOrUpdatePlayLogReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.addOrUpdatePlayLog";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = false;
    
    public String programId;
    public String lastPlaySequence;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
