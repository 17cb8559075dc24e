/*
 * start spawns a thread that opens AudioRecord, reads chunks into one reused buffer until stop
 * sets mStopRequested, then releases the device and reports STATUS_STOPPED. The status and the
 * stop flag are volatile because the caller and that thread both touch them. A failed open sets
 * STATUS_ERROR and ends the thread.
 */
package com.yunos.tvhelper.ui.trunk.tts.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM on its own thread and hands the data to its
 * callback. getRecordStatus tells where it is: STATUS_STARTING and STATUS_RECORDING both count
 * as recording.
 */
public class DefaultRecorder {

    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNELS = 1;
    public static final int BITS_PER_SAMPLE = 16;

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_STARTING = 6;

    private String tag() {
        return LogEx.tag(this);
    }

    private RecorderCallbackWithStatus mCallback;
    private volatile int mStatus = STATUS_IDLE;
    private volatile boolean mStopRequested;
    private Thread mThread;

    public void setCallback(RecorderCallbackWithStatus callback) {
        mCallback = callback;
    }

    public int getRecordStatus() {
        return mStatus;
    }

    /**
     * Starts recording unless it already does.
     */
    public synchronized void start() {
        if (STATUS_STARTING == mStatus || STATUS_RECORDING == mStatus) {
            return;
        }
        // Set before the thread runs, so a second start in between returns early.
        mStatus = STATUS_STARTING;
        mStopRequested = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "tts-recorder");
        mThread.start();
    }

    /**
     * Ends recording; the callback's onPost follows on the recording thread, and this returns
     * once it has run.
     */
    public void stop() {
        Thread thread;
        synchronized (this) {
            mStopRequested = true;
            thread = mThread;
            mThread = null;
        }
        // Joining from the recording thread itself, as a callback calling stop would, would wait
        // forever, so that case only sets the flag.
        if (null != thread && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller; the recording thread may still be
                // running then.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // At least 3200 bytes: 16000 samples a second times 2 bytes, divided by 10, is 100 ms of
        // mono audio; the device minimum wins if larger.
        int bufSize = Math.max(minSize, SAMPLE_RATE * 2 / 10);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            LogEx.e(tag(), "start recording failed: " + e);
            mStatus = STATUS_ERROR;
            return;
        }

        // Read once, so every callback of this run goes to the same object even if setCallback
        // changes it meanwhile.
        RecorderCallbackWithStatus cb = mCallback;
        if (null != cb) {
            cb.onPre();
        }
        // Set after onPre; a stop already requested still gets onPre, then the loop exits before
        // its first read.
        mStatus = STATUS_RECORDING;

        byte[] buf = new byte[bufSize];
        while (!mStopRequested) {
            int num = audioRecord.read(buf, 0, buf.length);
            if (num < 0) {
                LogEx.e(tag(), "read failed: " + num);
                break;
            }
            if (num > 0 && null != cb) {
                // The buffer is overwritten by the next read, so the callback must use or copy the
                // first num bytes before returning.
                cb.onVoiceData(buf, num);
                cb.onVoiceVolume(volumeOf(buf, num));
            }
        }

        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            LogEx.w(tag(), "stop: " + e);
        }
        audioRecord.release();
        mStatus = STATUS_STOPPED;
        if (null != cb) {
            cb.onPost();
        }
    }

    /**
     * Loudness of a chunk of 16-bit little-endian samples, 0 to 100 (by its root mean square).
     */
    static int volumeOf(byte[] buf, int num) {
        int samples = num / 2;
        if (samples <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; ++i) {
            // Low byte taken unsigned, high byte sign-extended: bytes 0x00, 0x40 give 16384.
            short s = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        // A steady 16384 gives rms 16384 and 16384*100/32767 = 50; a full-scale -32768 gives just
        // over 100, which is capped to 100.
        return (int) Math.min(100, rms * 100 / Short.MAX_VALUE);
    }
}
