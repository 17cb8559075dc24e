/*
 * Result of querying recorded voice packages; checkValidMtopDo accepts every answer, so result may
 * be null or empty.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tvhelper.ui.trunk.tts.data.TtsRecordInfo;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * The voice packages of the TV.
 */
public class MtopRecordQueryResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public TtsRecordInfo[] result;
}
