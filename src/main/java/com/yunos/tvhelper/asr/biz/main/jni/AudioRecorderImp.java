/*
 * Wraps an Android AudioRecord that captures mono 16-bit PCM from the microphone.
 * initializeAudioRecord must succeed before startRecord and getRecordData have a recorder to act
 * on. It sizes the buffer, replaces any earlier recorder and sets a position notification period
 * of one frame. unInitializeAudioRecord stops and releases the recorder.
 */
package com.yunos.tvhelper.asr.biz.main.jni;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class AudioRecorderImp {

    private AudioRecord mAudioRecorder = null;
    private int sRate;
    int frameSize;
    private int bufferSize;

    private String tag() {
        return LogEx.tag(this);
    }

    public AudioRecorderImp(int sampleRate, int frameSize) {
        LogEx.i(tag(), "create AudioRecorderImp");
        this.sRate = sampleRate;
        this.frameSize = frameSize;
        // Starts at 40 frames' worth and is raised to AudioRecord's minimum if that is larger; for
        // example, frameSize 320 gives 12800, which is kept unless the minimum exceeds it.
        this.bufferSize = this.frameSize * 40;
    }

    public boolean initializeAudioRecord() {
        LogEx.i(tag(), "initializeAudioRecord");
        synchronized (this) {
            try {
                int minBufferSize = AudioRecord.getMinBufferSize(this.sRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (this.bufferSize < minBufferSize) {
                    this.bufferSize = minBufferSize;
                    LogEx.i(tag(), "Increasing buffer size to " + Integer.toString(this.bufferSize));
                }
                // Releases a recorder left from an earlier call before a new one is made; the
                // nested synchronized on this is reentrant, so it does not block.
                if (this.mAudioRecorder != null) {
                    unInitializeAudioRecord();
                }
                this.mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
                // A constructed AudioRecord can still fail to initialize, so its state is checked,
                // and failure goes to the catch path, which logs and returns false.
                if (this.mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    this.mAudioRecorder = null;
                    throw new Exception("AudioRecord initialization failed");
                }
                this.mAudioRecorder.setPositionNotificationPeriod(this.frameSize);
            } catch (Throwable e) {
                if (e.getMessage() != null) {
                    LogEx.e(tag(), getClass().getName() + e.getMessage());
                } else {
                    LogEx.e(tag(), getClass().getName() + "Unknown error occured while initializing recording");
                }
                return false;
            }
            return true;
        }
    }

    public void unInitializeAudioRecord() {
        LogEx.i(tag(), "unInitializeRecord");
        synchronized (this) {
            if (this.mAudioRecorder != null) {
                this.mAudioRecorder.stop();
                this.mAudioRecorder.release();
                this.mAudioRecorder = null;
            }
        }
    }

    public void startRecord() {
        LogEx.i(tag(), "startRecord");
        if (this.mAudioRecorder != null) {
            this.mAudioRecorder.startRecording();
        }
    }

    public int getRecordData(short[] buffer) {
        int ret = 0;
        try {
            // Returns the number of shorts read or AudioRecord's negative error code; if read
            // throws, for example when no recorder exists, 0 is returned.
            ret = this.mAudioRecorder.read(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
