/*
 * Delete answer; any answer passes checkValidMtopDo, and result stays false unless the answer sets
 * it.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Whether the package was deleted.
 */
public class MtopTtsDeleteResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public boolean result;
}
