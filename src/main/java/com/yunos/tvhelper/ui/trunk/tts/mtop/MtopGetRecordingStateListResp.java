/*
 * Response holding the statement sets; it is valid whenever result is present, even if the array
 * is empty or holds null entries.
 */
package com.yunos.tvhelper.ui.trunk.tts.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Sets of statements to read; the first is used.
 */
public class MtopGetRecordingStateListResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return null != result;
    }

    public RecordingStateMent[] result;

    /**
     * One set: its case id and its sentences in reading order.
     */
    public static class RecordingStateMent implements java.io.Serializable {
        public String caseId;
        public String[] sentences;
    }
}
