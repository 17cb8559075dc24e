/*
 * Listener for DefaultRecorder; onVoiceVolume follows each onVoiceData with that chunk's 0 to 100
 * loudness, and the buffer is reused after the call returns.
 */
package com.yunos.tvhelper.ui.trunk.tts.recorder;

/**
 * What DefaultRecorder tells while it records, all on its recording thread: onPre before the
 * first data, each chunk of 16-bit PCM with its volume, and onPost after the last chunk.
 */
public interface RecorderCallbackWithStatus {
    void onPre();

    void onPost();

    void onVoiceData(byte[] buffer, int num);

    void onVoiceVolume(int value);
}
