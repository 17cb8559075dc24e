/*
 * Plays a cached, muted, looping background video on a SurfaceView and reports the outcome through
 * WrapperCallback. init picks the source URL with getFitUrl, registers for surface callbacks,
 * loads the player bundle and creates an AdMediaPlayer. Playback starts in surfaceCreated, which
 * maps the URL to its hash-named local path. When the player reports that real video has started,
 * the callback gets success and the fallback image is hidden; on a player error the callback gets
 * error and the image is shown. surfaceDestroyed and release both stop and drop the player, and
 * the next surface recreates it.
 */
package com.youku.phone.homecms.guide;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.taobao.uikit.extend.feature.view.TUrlImageView;
import com.youku.arch.util.LogUtil;
import com.youku.middlewareservice.provider.youku.ad.YoukuAdProviderProxy;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.usercenter.passport.intercept.R;

public class LoginGuideBGPlayerWrapper extends LoginGuideBGBaseWrapper implements SurfaceHolder.Callback {
    private static final String TAG = "YKLogin.GuideBGPlayerWrapper";
    private AdMediaPlayer mAdMediaPlayer;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Stays empty until surfaceCreated derives it; the log line just before that assignment prints
     * the previous value.
     */
    private String mVideoPath = "";
    private boolean isSurfaceCreated = false;
    private String mSourceUrl;
    private boolean fromHome = false;

    @Override
    public void init(Context context, View container, JSONObject configData) {
        super.init(context, container, configData);

        mSourceUrl = CacheFilesManager.getFitUrl(this.configData);
        if(this.configData != null){
            fromHome = this.configData.getBoolean("fromHome");
        }

        mSurfaceView = container.findViewById(R.id.guide_video_surface);
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceHolder = mSurfaceView.getHolder();
            // Playback waits for this callback, because the player draws on the holder's surface.
            mSurfaceHolder.addCallback(this);
        }


        try {
            // The bundle loads synchronously before the player is created; a failure is only
            // logged and init continues.
            YoukuAdProviderProxy.loadBundleSync("com.youku.nativeplayer.container");
        } catch (Throwable th) {
            LogUtil.e(TAG,"loadPlayerBundle error.",th);
        }
        initPlayer();
    }

    private void initPlayer() {
        /** 视频播放 **/
        if (mAdMediaPlayer == null) {
            mAdMediaPlayer = new AdMediaPlayer();
            if (mAdMediaPlayer != null) {
                LogUtil.e(TAG,"new AdMediaPlayer=" + mAdMediaPlayer);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        LogUtil.e(TAG,"show");

    }

    @Override
    public void release() {
        super.release();
        if (mAdMediaPlayer != null) {
            LogUtil.e(TAG,"release AdMediaPlayer");
            // Mutes before stopping, then releases; clearing the field lets surfaceCreated build a
            // new player.
            mAdMediaPlayer.setVoiceEnabled(false);
            mAdMediaPlayer.stopVideoAndRelease();
            mAdMediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            LogUtil.e(TAG,"surfaceCreated: holder = " + holder);
            if (mContext != null) {
                LogUtil.e(TAG,"得到本地视频 = " + mVideoPath);
                try {
                    // If mSourceUrl is null while storage exists, hashCode throws; the catch
                    // prints it and mVideoPath keeps its earlier value.
                    mVideoPath = CacheFilesManager.getCacheVideoPath(mContext.getApplicationContext(), mSourceUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            isSurfaceCreated = true;
            // Having no local path is reported as success, not error, and nothing is played. A
            // non-empty path is played without checking that the file exists.
            if (TextUtils.isEmpty(mVideoPath)) {
                if(mCallback != null){
                    mCallback.success();
                }
            } else {
                LogUtil.e(TAG,"init 本地视频 = " + mVideoPath);
                // An earlier surfaceDestroyed may have dropped the player, so it is recreated
                // here.
                if (mAdMediaPlayer == null) {
                    initPlayer();
                }
                playVideo(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is gone, so the player is released rather than paused; the next
        // surfaceCreated starts over with a new player.
        isSurfaceCreated = false;
        if (mAdMediaPlayer != null) {
            mAdMediaPlayer.setVoiceEnabled(false);
            mAdMediaPlayer.stopVideoAndRelease();
            mAdMediaPlayer = null;
        }
    }

    private void playVideo(boolean firstVideo) {
        try {
            if (mAdMediaPlayer != null) {
                // firstVideo is passed as AdMediaPlayer's black-background flag. Sound is turned
                // off right after each playVideo call.
                mAdMediaPlayer.playVideo(mSurfaceHolder, mVideoPath, mOnPreparedListener, mOnCompletionListener, mOnErrorListener, mOnRealVideoStartListener, firstVideo);
                mAdMediaPlayer.setVoiceEnabled(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to do here: AdMediaPlayer already starts playback once preparation ends.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
        }
    };

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            // Reports the error and shows the background image over the failed video.
            if(mCallback != null){
                mCallback.error();
            }
            LogUtil.e(TAG, "OnErrorListener");
            setBgImageViewVisible(true);
            // Returns false, so the error is not marked as handled.
            return false;
        }
    };

    /**
     * Success and hiding the image wait for this player event rather than for preparation.
     */
    private OnRealVideoStartListener mOnRealVideoStartListener = new OnRealVideoStartListener() {
        @Override
        public void onRealVideoStart() {
            if(mCallback != null){
                mCallback.success();
            }
            LogUtil.e(TAG, "onRealVideoStart");
            setBgImageViewVisible(false);
        }
    };

    /**
     * Toggles the image view with the same id that LoginGuideBGImageWrapper loads its background
     * into; does nothing without a container or that view.
     */
    private void setBgImageViewVisible(boolean visible) {
        if(mContainer != null){
            TUrlImageView bgImage = mContainer.findViewById(R.id.guide_bgimage);
            if(bgImage != null){
               bgImage.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

}
