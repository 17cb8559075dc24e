/*
 * A VideoView that routes its prepared and error events through itself first. init gives the base
 * view wrapper listeners that update mPrepared and mFailed and refresh the attached
 * TVMKMediaController, then call the caller's listener. The overridden setters only store the
 * caller's listener, so the wrappers stay in place. setVideoPath clears both flags, so
 * isInPlaybackState stays false until the new file prepares. start and pause also refresh the
 * panel after the base call.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The local video player of the projection screens: a VideoView driven by a TVMKMediaController
 * panel instead of the platform MediaController.
 */
public class TVVideoView extends VideoView implements TVMKMediaController.MKMediaPlayerControl {
    private TVMKMediaController mController;
    private boolean mPrepared = false;
    private boolean mFailed = false;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public TVVideoView(Context context) {
        super(context);
        init();
    }

    public TVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this before any caller can set a listener. The base listeners set
     * here are never replaced, because the setters below don't call super.
     */
    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mController != null) {
                    mController.updatePlayStatus();
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mFailed = true;
                mPrepared = false;
                // The error counts as handled only when the caller's listener returns true;
                // otherwise VideoView goes on with its own error handling.
                return (mOnErrorListener != null) && mOnErrorListener.onError(mp, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // Stored rather than passed to super, so the wrapper from init still runs first.
        mOnPreparedListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        mPrepared = false;
        mFailed = false;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        // Only mPrepared is cleared; mFailed stays as it is until the next setVideoPath.
        mPrepared = false;
        super.stopPlayback();
    }

    /** Hands the panel this view as its player. */
    public void setMediaController(TVMKMediaController controller) {
        mController = controller;
        if (mController != null) {
            // The panel gets this view back as its player, so each holds the other.
            mController.setMediaPlayer(this);
        }
    }

    public TVMKMediaController getMediaController() {
        return mController;
    }

    /** True once a file is prepared and no error has happened since. */
    public boolean isInPlaybackState() {
        return mPrepared && !mFailed;
    }

    @Override
    public void start() {
        // The base call runs first so the panel reads the new playing state.
        super.start();
        if (mController != null) {
            mController.updatePlayStatus();
        }
    }

    @Override
    public void pause() {
        // As in start, the state changes first and the panel refreshes after.
        super.pause();
        if (mController != null) {
            mController.updatePlayStatus();
        }
    }
}
