/*
 * Stand-in for the phone's microphone (a device; stub, not the speech SDK's own code). Whoever
 * plays the user says something with speak(words, millis): the microphone then hears a voice
 * (a 440 Hz tone) for that long, followed by silence, and remembers the words said, which the
 * recognition-service stand-in "hears" in the recorded voice.
 */
package com.taobao.speech.asr.internal.device;

public class MicrophoneStandin {

    public static final int SAMPLE_RATE = 16000;

    private static final Object sLock = new Object();
    private static String sPendingWords;
    private static int sPendingMillis;
    private static String sHeardWords;

    /** The user says words, taking millis; heard by the next recording. */
    public static void speak(String words, int millis) {
        synchronized (sLock) {
            sPendingWords = words;
            sPendingMillis = millis;
        }
    }

    /** The words the last recording heard, or null when it heard nobody. */
    public static String heardWords() {
        synchronized (sLock) {
            return sHeardWords;
        }
    }

    private int mVoiceSamplesLeft;
    private long mSampleIndex;
    private boolean mOpen;

    /** Opens the microphone for one recording. */
    public void open() {
        synchronized (sLock) {
            sHeardWords = sPendingWords;
            mVoiceSamplesLeft = null != sPendingWords ? sPendingMillis * SAMPLE_RATE / 1000 : 0;
            sPendingWords = null;
            sPendingMillis = 0;
        }
        mSampleIndex = 0;
        mOpen = true;
    }

    /** Fills buf with the next samples, as the real device does at its own pace; -1 once closed. */
    public int read(short[] buf, int len) {
        if (!mOpen) {
            return -1;
        }
        try {
            Thread.sleep(len * 1000L / SAMPLE_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        for (int i = 0; i < len; ++i, ++mSampleIndex) {
            if (mVoiceSamplesLeft > 0) {
                buf[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSampleIndex / SAMPLE_RATE));
                --mVoiceSamplesLeft;
            } else {
                buf[i] = 0;
            }
        }
        return len;
    }

    public void close() {
        mOpen = false;
    }
}
