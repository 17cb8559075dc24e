/*
 * Callback that reports whether speech recognition is on or off.
 */
package com.yunos.tvhelper.asr;

public interface ASRStateChangeListener {

    public static enum AsrStateEnum {
        ASR_NULL,
        ASR_ON,
        ASR_OFF
    }
    public void AsrStateChanged(AsrStateEnum state);
}
