/*
 * Training answer with no fields; checkValidMtopDo accepts any answer.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Training accepted; the answer carries nothing the app reads.
 */
public class MtopTtsTrainResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
