/*
 * Request listing the user's play log by yktk; unlike the favorites list request, tag, limit and
 * onlyYouku have no explicit defaults, so each is 0 unless set.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicListUserPlaylogReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.playlog.listuserplaylog";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = false;

    public String yktk;

    public int tag;

    public int limit;

    public int onlyYouku;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
