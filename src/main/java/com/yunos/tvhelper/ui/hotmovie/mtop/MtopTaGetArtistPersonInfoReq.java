/*
 * Request for artist person info at version 1.0, keyed by person_id; neither ecode nor session is
 * needed, and validation accepts any value, including a null id.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetArtistPersonInfoReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getArtistPersonInfo";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String person_id;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
