/*
 * Request with only the api name, version and flag fields; it carries no parameters to validate,
 * so checkValidMtopDo always passes whatever is set.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks for the local apps of the personal center and the main page; no parameters, cacheable.
 */
public class MtopTaGetLocalAppsReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.getLocalApps";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    @Override
    public boolean _needCache() {
        return true;
    }
}
