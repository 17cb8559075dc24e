/*
 * Request object for the program advert mtop call, holding the API name, version, encode and
 * session flags, plus the program id to query.
 */
package com.yunos.tvhelper.immersive.biz.main.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetProgramAdvertReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getProgramAdvert";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String id;

    /**
     * No field is checked, so every request passes, including one with a null id.
     */
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
