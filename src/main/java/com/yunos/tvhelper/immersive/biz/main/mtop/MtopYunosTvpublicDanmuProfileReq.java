/*
 * Request object for the danmu profile mtop call, built on MtopBaseReq rather than TvhMtopReq,
 * carrying API name, version, flags and the iid parameter.
 */
package com.yunos.tvhelper.immersive.biz.main.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopYunosTvpublicDanmuProfileReq extends MtopPublic.MtopBaseReq {
    public String API_NAME = "mtop.yunos.tvpublic.danmu.profile";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String iid;

    /**
     * Always true: no field, iid included, is checked.
     */
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
