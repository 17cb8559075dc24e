/*
 * Request listing user favorites by yktk; tag defaults to 0 and limit to 100, so a caller that
 * sets only yktk sends tag 0 and limit 100.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicListUserFavoriteReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.favorite.listuserfavorite";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = false;

    public String yktk;

    public int tag = 0;

    public int limit = 100;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
