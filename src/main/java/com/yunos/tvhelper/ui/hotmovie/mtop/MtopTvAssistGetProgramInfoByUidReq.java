/*
 * Mtop request that asks for a program's details by the id field. The API name, version and flags
 * are public fields, and validation always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTvAssistGetProgramInfoByUidReq extends MtopPublic.TvhMtopReq {
    public String id;

    public String API_NAME = "mtop.yunos.tvassist.newmedia.video.getprograminfobyuid";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
