/*
 * Builds a request for the play-log clear endpoint whose only parameter is an integer userId.
 * userId stays 0 unless the caller assigns it, and the check never rejects it.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaClearUserPlayLogReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.clearUserPlayLog";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = false;
    
    public int userId = 0;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
