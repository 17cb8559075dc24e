/*
 * Request asking whether a show is a favorite, by yktk, showId and file_id; file_id defaults to an
 * empty string rather than null, and needOp is false unless set.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicIsFavoriteReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.favorite.isFavorite";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = false;

    public String yktk;

    public String showId;

    public String file_id = "";

    public boolean needOp;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
