/*
 * Training request carrying the recordings and details of who recorded them; checkValidMtopDo
 * needs only voiceName and audioInfos to pass StrUtil.isValidStr, so every other field may be
 * null.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Starts training a voice package from the uploaded recordings (audioInfos, a JSON array).
 */
public class MtopTtsTrainReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.tts.train";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String utdid;
    public String uuid;
    public String userGender;
    public String vendor;
    public String caseId;
    /**
     * Holds a JSON array as a string, not a list, so the caller must serialize the recordings
     * before setting it.
     */
    public String audioInfos;
    public String voiceName;
    public String phone;
    public String requestId;

    @Override
    public boolean checkValidMtopDo() {
        return StrUtil.isValidStr(voiceName) && StrUtil.isValidStr(audioInfos);
    }
}
