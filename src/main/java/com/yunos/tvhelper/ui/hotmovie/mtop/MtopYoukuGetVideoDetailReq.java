/*
 * Request for a show's detail at version 1.0, identified only by id; checkValidMtopDo returns true
 * whether or not id is set.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopYoukuGetVideoDetailReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.tvpioneer.tvassist.show.detail.get";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String id;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
