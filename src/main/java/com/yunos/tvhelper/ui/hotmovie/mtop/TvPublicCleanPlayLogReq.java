/*
 * Request to clear the user's play log, sending only yktk plus the inherited system_info and
 * access_token; ecode is required.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicCleanPlayLogReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.playlog.clearUserPlaylog";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = false;

    public String yktk;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
