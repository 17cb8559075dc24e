// Stub: the maker's video player (not served), replaced by the system MediaPlayer; the first
// frame is reported when rendering starts.
package com.youku.uplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayerProxy {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private OnRealVideoStartListener mRealVideoStartListener;

    public MediaPlayerProxy() {
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mRealVideoStartListener != null) {
                    mRealVideoStartListener.onRealVideoStart();
                }
                return false;
            }
        });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(MediaPlayerProxy.this);
            }
        });
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener);
    }

    public void setOnRealVideoStartListener(OnRealVideoStartListener listener) {
        mRealVideoStartListener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void setScreenOnWhilePlaying(boolean on) {
        mPlayer.setScreenOnWhilePlaying(on);
    }

    public void setAudioStreamType(int type) {
        mPlayer.setAudioStreamType(type);
    }

    /** The maker's player picks a decoder here; the system player has one. */
    public void switchPlayerMode(int mode, int flags) {
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setIsLoopPlay(boolean loop) {
        mPlayer.setLooping(loop);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /** 0 mutes, any other value restores full volume. */
    public void enableVoice(short on) {
        float v = on == 0 ? 0f : 1f;
        mPlayer.setVolume(v, v);
    }
}
