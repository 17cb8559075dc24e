/*
 * Request for the audio check of one recording; only url must be a valid string to pass
 * checkValidMtopDo, and every other field may be left null.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks whether an uploaded recording is clean enough to train with.
 */
public class MtopAudioCheckReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.tts.audioCheck";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String url;
    public String caseId;
    public String utdid;
    public String userGender;
    public String uuid;
    public String text;
    public String phone;
    public String id;

    @Override
    public boolean checkValidMtopDo() {
        return StrUtil.isValidStr(url);
    }
}
