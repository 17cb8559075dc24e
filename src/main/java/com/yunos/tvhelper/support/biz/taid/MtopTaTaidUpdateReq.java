/*
 * Mtop request whose API name, version and ECODE/session flags sit in public fields; its
 * validation check always passes.
 */
package com.yunos.tvhelper.support.biz.taid;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaTaidUpdateReq extends MtopPublic.TvhMtopReq {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public String API_NAME = "mtop.yunos.alitvvideo.ta.taid.createorupdate2";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
}
