/*
 * Carries the call's name, version and its ecode and session flags as public fields, with
 * dev_model as the only parameter.
 */
package com.yunos.tvhelper.ui.app.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks the server for the abilities of the connected device and the online configs; the device is
 * named by its model (none: the abilities and configs of no particular device).
 */
public class MtopTaAbilitySearchReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.yunos.alitvvideo.ta.ability.search";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    /** model of the linked TV */
    public String dev_model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
