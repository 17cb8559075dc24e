/*
 * Base class a caller extends to follow the stages of one recognition. Every callback has an empty
 * body, so a subclass overrides only the stages it cares about and the rest are silently ignored.
 */
package com.taobao.speech.asr;

/**
 * Stages of one recognition: recording (with volume and voice data), then recognizing. Every
 * stage is optional to listen to.
 */
public abstract class StageListener {

    public void onStartRecording(MRecognizer recognizer) {
    }

    /**
     * This is an overload chosen by parameter type: overriding it does not receive the recorded
     * bytes, which arrive only through onStopRecording(byte[]).
     */
    public void onStopRecording(MRecognizer recognizer) {
    }

    /** all voice of this recording, as recorded (16-bit little-endian PCM) */
    public void onStopRecording(byte[] encodedVoiceData) {
    }

    public void onVoiceData(short[] data, int length) {
    }

    /** a frame that holds voice (its volume at or above the mute value) */
    public void onVoiceDetected(byte[] encodedFrame, int length) {
    }

    public void onVoiceVolume(int volume) {
    }

    public void onStartRecognizing(MRecognizer recognizer) {
    }

    public void onStopRecognizing(MRecognizer recognizer) {
    }
}
