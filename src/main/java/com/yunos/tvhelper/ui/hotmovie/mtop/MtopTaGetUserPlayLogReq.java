/*
 * Builds a paged request for the user play-log endpoint, starting at page 1 with 30 items per
 * page. NEED_ECODE is true, and the check accepts any paging values.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetUserPlayLogReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.getUserPlayLog";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = false;
    
    public int page = 1;
    public int pageSize = 30;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
