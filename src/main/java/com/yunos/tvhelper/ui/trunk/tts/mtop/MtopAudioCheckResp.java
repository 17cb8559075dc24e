/*
 * Response of the audio check; check stays false unless the answer sets it, and validation always
 * passes.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Whether the recording passed the check.
 */
public class MtopAudioCheckResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public boolean check;
}
