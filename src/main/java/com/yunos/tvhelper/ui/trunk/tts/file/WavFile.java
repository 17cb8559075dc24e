/*
 * WAV writer for one recording. onStart must come first: it picks the folder, creates or empties
 * the file and writes a header with zero sizes; onProcess appends audio and counts its bytes;
 * onFinish rewrites the header with that count and closes. After any open or write failure the
 * file is closed and later onProcess and onFinish calls return without doing anything.
 */
package com.yunos.tvhelper.ui.trunk.tts.file;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.tts.recorder.DefaultRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes one recording as a WAV file in the app's "tts" folder: onStart opens it with a header,
 * onProcess appends PCM data, onFinish writes the final sizes into the header.
 */
public class WavFile {

    private static final int HEADER_SIZE = 44;

    private String tag() {
        return LogEx.tag(this);
    }

    private String mFileName;
    private File mFile;
    private RandomAccessFile mOut;
    private long mDataSize;

    public void onStart(String fileName) {
        mFileName = fileName;
        File dir = LegoApp.ctx().getExternalFilesDir("tts");
        // getExternalFilesDir returns null when external storage is not available, so the internal
        // files folder is used instead.
        if (null == dir) {
            dir = new File(LegoApp.ctx().getFilesDir(), "tts");
        }
        // A failed mkdirs is only logged; opening the file below then fails and is handled by its
        // catch.
        if (!dir.exists() && !dir.mkdirs()) {
            LogEx.e(tag(), "cannot make " + dir);
        }
        mFile = new File(dir, fileName + ".wav");
        mDataSize = 0;
        try {
            mOut = new RandomAccessFile(mFile, "rw");
            // Empties a file left from an earlier recording with the same name, so no stale bytes
            // stay past the new end.
            mOut.setLength(0);
            // Placeholder sizes of zero; onFinish writes the real ones once the data size is
            // known.
            mOut.write(header(0));
        } catch (IOException e) {
            LogEx.e(tag(), "open " + mFile + " failed: " + e);
            closeQuietly();
        }
    }

    public void onProcess(byte[] buffer, int num) {
        if (null == mOut) {
            return;
        }
        try {
            mOut.write(buffer, 0, num);
            // Counts only bytes whose write succeeded; a failed write closes the file, so counting
            // stops there.
            mDataSize += num;
        } catch (IOException e) {
            LogEx.e(tag(), "write failed: " + e);
            closeQuietly();
        }
    }

    public void onFinish() {
        if (null == mOut) {
            return;
        }
        try {
            // Back to the start so the new header overwrites the placeholder in place, leaving the
            // data after it untouched.
            mOut.seek(0);
            mOut.write(header(mDataSize));
        } catch (IOException e) {
            LogEx.e(tag(), "finish failed: " + e);
        }
        // Closed even when rewriting the header fails, so the file handle is never kept open.
        closeQuietly();
    }

    /**
     * Empty string until onStart has run.
     */
    public String geFullPath() {
        return null != mFile ? mFile.getAbsolutePath() : "";
    }

    public String getFileName() {
        return mFileName;
    }

    private void closeQuietly() {
        if (null != mOut) {
            try {
                mOut.close();
            } catch (IOException e) {
                LogEx.w(tag(), "close: " + e);
            }
            mOut = null;
        }
    }

    /**
     * The 44-byte RIFF header of 16 kHz mono 16-bit PCM with dataSize bytes of data.
     */
    static byte[] header(long dataSize) {
        int rate = DefaultRecorder.SAMPLE_RATE;
        int channels = DefaultRecorder.CHANNELS;
        int bits = DefaultRecorder.BITS_PER_SAMPLE;
        // Example: 16000 Hz, 1 channel and 16 bits give 32000 bytes per second and a block of 2
        // bytes per sample.
        int byteRate = rate * channels * bits / 8;
        byte[] h = new byte[HEADER_SIZE];
        putStr(h, 0, "RIFF");
        // The RIFF size counts everything after the first 8 bytes: the remaining 36 header bytes
        // plus the data. Example: 32000 bytes of data give 32036.
        putInt(h, 4, (int) (36 + dataSize));
        putStr(h, 8, "WAVE");
        putStr(h, 12, "fmt ");
        // 16 is the size of the fmt chunk, and format 1 marks uncompressed PCM.
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, rate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * bits / 8);
        putShort(h, 34, bits);
        putStr(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putStr(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); ++i) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, lowest byte first, as WAV requires. Example: 32000, which is 0x7D00, is
     * stored as 00 7D 00 00.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
