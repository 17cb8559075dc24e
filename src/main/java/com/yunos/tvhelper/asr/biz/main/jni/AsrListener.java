/*
 * Callbacks for recognition results, microphone volume, and the start and stop of recording.
 */
package com.yunos.tvhelper.asr.biz.main.jni;

public interface AsrListener {

    public void onRecognizingResult(int status, RecogResult result);

    public void onVoiceVolume(int value);

    public void onStartRecording();

    public void onStopRecording();
}
