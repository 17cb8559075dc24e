/*
 * Request adding a user favorite with yktk, showId, ext_video_str_id, point, file_name and hd;
 * point defaults to an empty string, while the other strings are null unless set, and ecode is
 * required.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicPushUserFavoriteReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.favorite.pushuserfavorite";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = false;

    public String yktk;

    public String showId;

    public String ext_video_str_id;

    public String point = "";

    public String file_name;

    public String hd;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
