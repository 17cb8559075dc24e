/*
 * Wraps one MediaPlayer at a time for the file set by setData: playOrPause creates and prepares it
 * on first use, then toggles pause and resume, and stop or the end of the file releases it. Every
 * change is reported to the single registered listener through a copied array, so a listener may
 * call back into the player while being told. mPlayer and mPrepared move together: a player exists
 * unprepared only inside start, and stop clears both before releasing.
 */
package com.yunos.tvhelper.ui.trunk.tts.player;

import android.media.MediaPlayer;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Plays one recorded file at a time over MediaPlayer and tells its listeners when play starts,
 * pauses and stops. One instance serves the app.
 */
public class AudioPlayer {

    /**
     * What the player tells its listeners.
     */
    public interface AudioPlayerCallback {
        void onPreparePlay();

        void onStartPlay();

        void onPausePlay();

        void onStopPlay();

        void onPlayProgress(long current);

        void onSeek(long seekTo);
    }

    /**
     * Created on first getInstance; the lock covers only that creation.
     */
    private static AudioPlayer mInst;

    public static synchronized AudioPlayer getInstance() {
        if (null == mInst) {
            mInst = new AudioPlayer();
        }
        return mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Holds at most one listener, since addAudioListener clears it before adding.
     */
    private final LinkedList<AudioPlayerCallback> mListeners = new LinkedList<>();
    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mPrepared;

    private AudioPlayer() {
    }

    /**
     * One page plays at a time, so the newest listener replaces the one before it (whose page may
     * be gone).
     */
    public void addAudioListener(AudioPlayerCallback listener) {
        mListeners.clear();
        if (null != listener) {
            mListeners.add(listener);
        }
    }

    /**
     * Sets the file to play; another file than the last one stops what is playing.
     */
    public void setData(String path) {
        // The same path keeps the current player, paused or playing; a different path, or null,
        // stops it first so listeners hear onStopPlay.
        if (null != mPath && mPath.equals(path)) {
            return;
        }
        stop();
        mPath = path;
    }

    /**
     * Starts the set file, pauses it while it plays, and resumes it while paused.
     */
    public void playOrPause() {
        if (null == mPath) {
            return;
        }
        // No player means nothing was started for this path yet, so a fresh one is made and
        // prepared.
        if (null == mPlayer || !mPrepared) {
            start();
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
            for (AudioPlayerCallback l : copy()) {
                l.onPausePlay();
            }
        } else {
            mPlayer.start();
            for (AudioPlayerCallback l : copy()) {
                l.onStartPlay();
            }
        }
    }

    public boolean isPlaying() {
        return null != mPlayer && mPrepared && mPlayer.isPlaying();
    }

    public void stop() {
        if (null == mPlayer) {
            return;
        }
        // mPlayer is cleared before stopping, so a completion callback from this player no longer
        // matches it and a re-entrant stop from a listener returns at once.
        MediaPlayer player = mPlayer;
        mPlayer = null;
        mPrepared = false;
        try {
            // MediaPlayer.stop throws IllegalStateException in states it can't stop from; the
            // player is released either way.
            player.stop();
        } catch (IllegalStateException e) {
            LogEx.w(tag(), "stop: " + e);
        }
        player.release();
        for (AudioPlayerCallback l : copy()) {
            l.onStopPlay();
        }
    }

    private void start() {
        for (AudioPlayerCallback l : copy()) {
            l.onPreparePlay();
        }
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the current player's end stops playback; an earlier, released player is
                // ignored.
                if (mp == mPlayer) {
                    stop();
                }
            }
        });
        try {
            player.setDataSource(mPath);
            // Prepared synchronously on the calling thread; on failure stop releases the player,
            // so listeners see onPreparePlay then onStopPlay with no onStartPlay.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            LogEx.e(tag(), "prepare " + mPath + " failed: " + e);
            stop();
            return;
        }
        mPrepared = true;
        player.start();
        for (AudioPlayerCallback l : copy()) {
            l.onStartPlay();
        }
    }

    private AudioPlayerCallback[] copy() {
        return mListeners.toArray(new AudioPlayerCallback[mListeners.size()]);
    }
}
