package com.yunos.tvhelper.ui.app.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks the server for the abilities of the connected device and the online configs; it carries
 * no parameters of its own.
 */
public class MtopTaAbilitySearchReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.yunos.alitvvideo.ta.ability.search";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
