/*
 * startAudioRecording opens an AudioRecord and starts a reader thread. That thread copies each
 * read into a fresh chunk and passes it, with its volumeOf, to the listener on that thread.
 * stopAudioRecording only flags the thread, which then stops and releases the recorder itself. The
 * two public methods are synchronized against each other, and mRecording and mThread are shared
 * with the reader thread.
 */
package com.yunos.tvhelper.virtualaudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Records the phone's microphone (16 kHz mono 16-bit PCM) on a thread of its own and hands each
 * chunk and its loudness (0-100) to the listener.
 */
public class AudioRecorder {
    public static final int SAMPLE_RATE = 16000;

    public interface IAudioRecorderListener {
        void onData(byte[] bytes);

        void onError();

        void updateVolume(int vol);
    }

    private final IAudioRecorderListener mListener;
    private volatile boolean mRecording = false;
    private volatile Thread mThread;

    public AudioRecorder(IAudioRecorderListener listener) {
        mListener = listener;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /** Starts recording; false when the microphone can't be opened. */
    public synchronized boolean startAudioRecording() {
        // Starting again while recording does nothing and still reports success.
        if (mRecording) {
            return true;
        }
        final int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // At least 3200 bytes, which is 1600 samples or 100 ms at 16000 Hz and 2 bytes per sample,
        // even when the platform minimum is smaller.
        final int bufSize = Math.max(minBuf, SAMPLE_RATE / 10 * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize);
            // A recorder that didn't initialize is released at once and reported as false.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            record.startRecording();
        } catch (RuntimeException e) {
            LogEx.w(tag(), "can't record: " + e);
            return false;
        }
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[bufSize];
                try {
                    // The identity check makes an old thread exit after a stop even if a new start
                    // has set mRecording again, so two threads never feed the listener at once.
                    while (mRecording && mThread == Thread.currentThread()) {
                        // Blocks until data is read, so a stop takes effect only after the current
                        // read returns. A negative count ends recording with onError, after which
                        // a new start is allowed.
                        int n = record.read(buf, 0, buf.length);
                        if (n < 0) {
                            mRecording = false;
                            mListener.onError();
                            break;
                        }
                        if (n > 0) {
                            // Each chunk is a new array of exactly n bytes, so the listener may
                            // keep it while buf is reused.
                            byte[] chunk = new byte[n];
                            System.arraycopy(buf, 0, chunk, 0, n);
                            mListener.onData(chunk);
                            mListener.updateVolume(volumeOf(chunk));
                        }
                    }
                } finally {
                    // The recorder is stopped and released on this thread, only after its last
                    // read. A stop that throws because recording has already ended is ignored.
                    try {
                        record.stop();
                    } catch (IllegalStateException e) {
                        // not recording any more
                    }
                    record.release();
                }
            }
        }, "virtualaudio-record");
        mThread.start();
        return true;
    }

    public synchronized void stopAudioRecording() {
        mRecording = false;
        // Doesn't wait for the thread; the thread releases the recorder on its own after its
        // current read.
        mThread = null;
    }

    /** Root mean square of the 16-bit little-endian samples, scaled to 0-100. */
    static int volumeOf(byte[] pcm) {
        int samples = pcm.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; ++i) {
            // The low byte is masked and the high byte shifted with its sign. For example, bytes
            // 0x00 0x10 give 4096, and 0xFF 0xFF give -1.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        // A quarter of full scale already reads 100. RMS 4096 gives 4096*100/32768*4 = 50, and RMS
        // 8192 or more gives 100.
        return (int) Math.min(100, rms * 100 / 32768 * 4);
    }
}
