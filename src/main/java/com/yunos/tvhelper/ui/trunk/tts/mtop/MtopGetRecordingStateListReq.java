/*
 * Request for the statement sets; it has no parameters, so its check always passes.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks for the statements to read aloud.
 */
public class MtopGetRecordingStateListReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.tts.getStatements";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
