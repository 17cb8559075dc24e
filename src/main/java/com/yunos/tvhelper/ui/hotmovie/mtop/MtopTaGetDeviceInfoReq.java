/*
 * Request for device info at version 1.0 carrying a single device string; checkValidMtopDo returns
 * true, so an unset device is not rejected here.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetDeviceInfoReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.getDeviceInfo";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String device;
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
