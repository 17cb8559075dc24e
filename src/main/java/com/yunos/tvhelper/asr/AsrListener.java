/*
 * Callbacks a controller uses to report connection state, talk and recognition progress, and
 * results such as recognized text or volume. Each callback carries an error code or message
 * string.
 */
package com.yunos.tvhelper.asr;

public interface AsrListener {

    public static enum AsrConnectStateEnum {
        ASR_CONNECT_NULL,
        ASR_CONNECT_ON,
        ASR_CONNECT_OFF,
        ASR_CONNECT_ERROR
    }

    public static enum AsrTalkStateEnum {
        ASR_TALK_NULL,
        ASR_TALK_START,
        ASR_TALK_STOP,
        ASR_TALK_CANCEL,
        ASR_RECOGNIZE_START,
        ASR_RECOGNIZE_STOP,
        ASR_TALK_ERROR
    }

    public static enum AsrResultTypeEnum {
        ASR_RESULT_NULL,
        ASR_RESULT_STRING,
        ASR_RESULT_VOLUME
    }
    
    public void AsrConnectStateChanged(AsrConnectStateEnum state, String errCode);

    public void AsrTalkStateChanged(AsrTalkStateEnum state, String errCode);

    /**
     * For ASR_RESULT_VOLUME, AsrManager parses msg as an integer.
     */
    public void AsrResultChanged(AsrResultTypeEnum result, String msg);
}
