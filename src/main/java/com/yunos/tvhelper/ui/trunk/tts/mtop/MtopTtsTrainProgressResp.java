/*
 * Progress answer that passes checkValidMtopDo only with percent from 0 to 100 inclusive, so 101
 * or -1 is rejected.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Training progress in percent and the seconds left.
 */
public class MtopTtsTrainProgressResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return percent >= 0 && percent <= 100;
    }

    public int percent;
    public int remaining;
}
