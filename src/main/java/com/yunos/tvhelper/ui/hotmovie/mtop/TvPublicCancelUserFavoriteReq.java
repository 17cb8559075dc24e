/*
 * Request to cancel a user favorite, inheriting system_info and access_token from TvhUserMtopReq;
 * it needs ecode but no session, and identifies the item by showId, file name, file id, point and
 * hd strings.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicCancelUserFavoriteReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.favorite.cancelUserFavorite";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = false;

    public String showId;

    public String file_name;

    public String file_id;

    public String point;

    public String hd;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
