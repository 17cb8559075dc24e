/*
 * Request for the training progress of the voice package with the given id; checkValidMtopDo fails
 * when StrUtil.isValidStr rejects id, such as a null id.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks how far the training of one voice package is.
 */
public class MtopTtsTrainProgressReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.tts.trainProgress";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String id;

    @Override
    public boolean checkValidMtopDo() {
        return StrUtil.isValidStr(id);
    }
}
