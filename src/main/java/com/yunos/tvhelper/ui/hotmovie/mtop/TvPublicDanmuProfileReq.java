/*
 * Danmu profile request keyed by iid and uid; it extends MtopBaseReq directly rather than
 * TvhUserMtopReq, so it has no system_info or access_token fields.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class TvPublicDanmuProfileReq extends MtopPublic.MtopBaseReq {
    public String API_NAME = "mtop.yunos.tvpublic.danmu.profile";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String iid;

    public String uid;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
