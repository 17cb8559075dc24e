/*
 * Request fetching a user's play log for one show, identified by showId, videoId and programId; it
 * needs ecode and carries the inherited system_info and access_token.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicShowUserPlayLogReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.playlog.showuserplaylog";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = false;

    public String showId;

    public String videoId;

    public String programId;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
