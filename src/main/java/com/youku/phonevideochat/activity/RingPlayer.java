/*
 * Plays the incoming-call ringtone from the raw resource incomingcall, looping on the music
 * stream, through one shared instance. startRing always releases any earlier player, builds a new
 * one, sets its source and prepares it; playback itself starts only in preparedListener. release
 * stops and frees the player and clears the field, so later calls do nothing until the next
 * startRing.
 */
package com.youku.phonevideochat.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.youku.phonevideochat.R;
import com.youku.videochatsdk.utils.VCLog;

import java.io.IOException;

public class RingPlayer {
    private static final String TAG = "TVChat-RingPlayer";
    /**
     * The only place playback begins: once prepared, the player is rewound to 0 and started.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            VCLog.v(TAG, "onPrepared, mediaPlayer="
                    + player);
            if (player != null) {
                VCLog.v(TAG, "onPrepared, to start");
                player.seekTo(0);
                player.start();
            }

        }
    };
    MediaPlayer.OnVideoSizeChangedListener sizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        }
    };
    MediaPlayer.OnSeekCompleteListener seekComleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer player) {
        }
    };
    private MediaPlayer mMediaPlayer;
    private static final float BEEP_VOLUME = 1.0F;
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    static RingPlayer mInstance;

    private RingPlayer() {
    }

    public static RingPlayer getInstance() {
        if (mInstance == null) {
            mInstance = new RingPlayer();
        }

        return mInstance;
    }

    public synchronized void startRing(Context context) {
        VCLog.d(TAG, "startRing, context: " + context);
        // Freeing the previous player first keeps a second startRing from leaving an older ring
        // looping.
        this.release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(preparedListener);
        mMediaPlayer.setOnSeekCompleteListener(seekComleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(sizeChangeListener);
        // Looping keeps the ring going until stopRing or release.
        mMediaPlayer.setLooping(true);
        AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(R.raw.incomingcall);

        try {
            VCLog.d(TAG, "startRing, to setDataSource");
            // The raw resource lies inside the package file, so the descriptor's start offset and
            // length select just the ringtone bytes; the descriptor is closed once the source is
            // set.
            mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mMediaPlayer.setVolume(1.0F, 1.0F);
        } catch (IOException e) {
            // On a source failure the player is freed and the field cleared, so release later
            // finds nothing to stop.
            mMediaPlayer.release();
            mMediaPlayer = null;

            VCLog.e(TAG, "startRing mMediaPlayer = null");
            return;
        }

        try {
            VCLog.d(TAG, "startRing, to prepare");
            mMediaPlayer.prepare();
        } catch (IOException e) {
            mMediaPlayer = null;
            VCLog.e(TAG, "startRing mMediaPlayer = null");
        }

    }

    public synchronized void stopRing() {
        VCLog.d(TAG, "stopRing mMediaPlayer = "
                + mMediaPlayer);
        if (mMediaPlayer != null) {
            VCLog.d(TAG, "stopRing mMediaPlayer.stop()");
            mMediaPlayer.stop();
        }
    }

    /**
     * Stops, frees and nulls the player in that order; with no player it only logs.
     */
    public void release() {
        VCLog.d(TAG, "release");
        if (mMediaPlayer != null) {
            VCLog.d(TAG, "release mMediaPlayer.release()");
            this.stopRing();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }
}
