/*
 * Request object naming a category-list API at version 1.1, carrying a channel type plus page and
 * page size as strings; checkValidMtopDo returns true without checking any of them.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaCategoryListReq extends MtopPublic.TvhMtopReq {
    public int channelType;

    public String pageSize;

    public String page;

    public String API_NAME = "mtop.yunos.alitvvideo.ta.categorylist";

    public String VERSION = "1.1";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
