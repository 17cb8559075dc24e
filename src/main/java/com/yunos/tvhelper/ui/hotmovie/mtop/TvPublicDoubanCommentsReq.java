/*
 * Douban comments request at version 1.0 with one long pid, which is 0 unless set; validation
 * always returns true.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class TvPublicDoubanCommentsReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.douban.comments";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public long pid;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
