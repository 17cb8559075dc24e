/*
 * Request for person info under the tvassist API at version 1.0, keyed by person_id; it uses the
 * same field name as the artist-info request but targets a different API name.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTvAssistGetPersonInfoReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.tvassist.newmedia.video.getpersoninfo";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String person_id;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
