/*
 * Builds a request for the program-list endpoint, with a node id and paging values that stay null
 * until set.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetMovieAllReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getProgramList";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    
    public String node_id;
    /**
     * Page and page size are strings, so numeric values must be converted to text before they are
     * assigned here.
     */
    public String page;
    public String page_size;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
