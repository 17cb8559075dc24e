/*
 * Query for a TV's voice packages: a valid uuid or a valid utdid alone is enough to pass the
 * check, and phone is never checked, so it may be null.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Lists the voice packages made for one TV.
 */
public class MtopRecordQueryReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.tts.queryRecords";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String utdid;
    public String uuid;
    public String phone;

    @Override
    public boolean checkValidMtopDo() {
        return StrUtil.isValidStr(uuid) || StrUtil.isValidStr(utdid);
    }
}
