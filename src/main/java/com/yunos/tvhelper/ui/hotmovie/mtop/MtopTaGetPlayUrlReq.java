/*
 * Request for a play URL by videoId and token at version 1.0; checkValidMtopDo returns true, so
 * neither value has to be set for validation to pass.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetPlayUrlReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "com.taobao.taotv.alitv.service.AlitvService.getAlitvPlayUrlV2";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String videoId;

    public String token;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
