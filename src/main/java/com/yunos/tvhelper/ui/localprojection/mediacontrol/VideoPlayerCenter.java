/*
 * Plays the selected item of the shared video list either in the phone's video view or projected
 * to a TV, and keeps each file's last position in shared preferences keyed by its path.
 * initVideoView must run before the other calls, because it supplies the view, TV player and
 * controller and creates the projection player. mPlayLocal and mCurPlayingItemPos together decide
 * which player each call reaches. play(pos, playLocal) either resumes the current item in the same
 * mode or switches item or mode, falling back to the phone when the TV rejects the URI. The
 * projection listener also falls back to the phone when a projection reports failure.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.video.VideoDataMgr;

public class VideoPlayerCenter
{
    private static String TAG = "tvhelper";

    private TVVideoView mVideoView;
    private VideoTVProjectionPlayer mVideoProjectionPlayer;
    private TVProjectionPlayer mTvPlayer;
    private TVMKMediaController mController;

    /**
     * -1 means nothing is selected, and no list index equals it, so the first play(pos) always
     * takes the switching branch.
     */
    private int mCurPlayingItemPos = -1;
    /**
     * Key of the saved progress in mSharedPref, and the path reloaded when a same-item resume
     * finds the view without a prepared clip.
     */
    private String mCurPlayingFilePath;

    private Context mContext;
    private SharedPreferences mSharedPref;
    private boolean mPlayLocal = true; // if local(phone) playing

    public VideoPlayerCenter(Context context){
        mContext = context;
        mSharedPref = mContext.getSharedPreferences("videoPlayPosition", Context.MODE_PRIVATE);
    }

    /**
     * Resetting the position to -1 makes the next play(pos) reload the item even if it is the same
     * index.
     */
    public void destroy(){
        mCurPlayingItemPos = -1;
        mPlayLocal = true;
    }

    public void initVideoView(TVVideoView videoView, TVProjectionPlayer tvPlayer, TVMKMediaController controller){
        mVideoView = videoView;
        mTvPlayer = tvPlayer;
        mController = controller;
        // The projection player is created only on the first call. It keeps the TV player passed
        // at that time, even if a later call passes a different one.
        if(mVideoProjectionPlayer == null){
            mVideoProjectionPlayer = new VideoTVProjectionPlayer(mContext, new Handler(), mTvPlayer);
        }

        mVideoProjectionPlayer.setOnTVProjectionListener(mOnTVProjectionListener);
    }

    public void setTVPlayerCompletionListener(MediaPlayer.OnCompletionListener listener){
        // Requires initVideoView to have run first, since unlike setTVPlayerObserver there is no
        // null check here.
        mVideoProjectionPlayer.setOnCompletionListener(listener);
    }

    public void setTVPlayerObserver(TVPlayerObserver observer){
        if(mVideoProjectionPlayer != null){
            mVideoProjectionPlayer.setTVPlayerObserver(observer);
        }
    }

    public boolean isPlayingInTV(){
        return !mPlayLocal;
    }

    public int getPlayingItemPos(){
        return mCurPlayingItemPos;
    }

    public boolean isPlaying(){
        if(mPlayLocal){
            return mVideoView.isPlaying();
        }else{
            return mVideoProjectionPlayer.isPlaying();
        }
    }

    public void saveCurrentPlaybackProgress(){
        saveCurrentPlaybackProgress(-1);
    }

    /**
     * -1 means current playback progress, any other value is stored as the progress of the current clip.
     */
    public void saveCurrentPlaybackProgress(int progress){
        // An explicit value is stored unchanged, while -1 is replaced by the position of whichever
        // player is active.
        if(progress == -1){ // -1 means current playback progress
            if(mPlayLocal){
                progress = mVideoView.getCurrentPosition();
            }else{
                progress = mVideoProjectionPlayer.getCurrentPosition();
            }
            if (progress == 0) {
                Log.d(TAG, "ttt");
            }
        }

        SharedPreferences.Editor editor = mSharedPref.edit();
        // apply() writes asynchronously, so a read right after still sees the new value through
        // the same SharedPreferences object.
        editor.putInt(mCurPlayingFilePath, progress).apply();
    }

    public void pause()
    {
        if(mPlayLocal){
            if(mVideoView != null){
                // Progress is saved only while the view is actually playing, so pausing an already
                // paused view keeps the stored position.
                if (mVideoView.isPlaying()) {
                    saveCurrentPlaybackProgress();
                }
                mVideoView.pause();
            }
        }else{
            if(mVideoProjectionPlayer.isPlaying()){
                saveCurrentPlaybackProgress();
            }
            mVideoProjectionPlayer.pause();
        }
    }

    public void stop(){
        if(mPlayLocal){
            pause();
        }else{
            // pause() triggers saveCurrentPlaybackProgress() for local video playback
            saveCurrentPlaybackProgress();
            if(mVideoProjectionPlayer != null){
                mVideoProjectionPlayer.stop();
            }
        }
        // Every stop returns to phone mode, so a later play(pos) without a mode plays locally.
        mPlayLocal = true;
    }

    /**
     * Moves one step in the list and stops at both ends. With 5 items and position 4, next returns
     * 4 without saving or playing. From 2 it saves item 2's progress, plays 3 and returns 3.
     */
    public int playNext(boolean next){
        int size = VideoDataMgr.getInst().getVideoList().size();
        int pos = mCurPlayingItemPos;
        if(next){
            if(pos == size - 1){
                return pos;
            }
            pos ++;
        }else{
            if(pos == 0){
                return pos;
            }
            pos--;
        }
        saveCurrentPlaybackProgress();
        play(pos);
        return pos;
    }

    public void play(int pos){
        play(pos, mPlayLocal);
    }

    public void play(int pos, boolean playLocal)
    {
        // Same index and same mode resumes the current clip. Any other combination reloads it
        // through the switching branch.
        if(mCurPlayingItemPos == pos && mPlayLocal == playLocal){ // selected the current playing item
            if(mPlayLocal){
                mVideoView.setVisibility(View.VISIBLE);

                int seekPosition = mSharedPref.getInt(mCurPlayingFilePath, 0);
                // If the view still holds a prepared clip, it resumes, seeking to the saved
                // position only when paused. Otherwise the path is loaded again.
                if (mVideoView.isInPlaybackState()) {
                    mVideoView.setMediaController(mController);
                    if (!mVideoView.isPlaying()) {
                        mVideoView.seekTo(seekPosition);
                    }
                    mVideoView.start();
                } else {
                    mTvPlayer.setTVMode(false);
                    mTvPlayer.setCallBack(null);
                    mVideoView.setMediaController(mController);
                    if (mCurPlayingFilePath != null && !mCurPlayingFilePath.isEmpty()) {
                        mVideoView.setVideoPath(mCurPlayingFilePath);
                        mVideoView.seekTo(seekPosition);
                        mVideoView.start();
                    }
                }
            }else{
                // On the TV the phone view is hidden and the controller is pinned visible, so it
                // can drive the projection player.
                mVideoView.getMediaController().setAlwaysShow(true);
                mVideoView.getMediaController().show();
                mVideoView.setVisibility(View.GONE);

                if(mVideoProjectionPlayer != null){
                    mVideoProjectionPlayer.setMediaController(mController);
                    mVideoProjectionPlayer.start();
                }
            }
        }else{ // selected a new item or switched between phone and TV
            // State is updated before the TV attempt, so a rejected URI still leaves the new
            // position and path selected for the local fallback.
            mPlayLocal = playLocal;
            mCurPlayingItemPos = pos;
            String filePath = getVideoFilePath(mCurPlayingItemPos);
            mCurPlayingFilePath = filePath;

            if(!mPlayLocal){
                mTvPlayer.setCallBack(mVideoProjectionPlayer);
                MediaItem itemInfo = VideoDataMgr.getInst().getVideoList().get(pos);
                // A false result means the TV rejected the URI. mPlayLocal is set back to true, so
                // the block below plays the same item on the phone.
                boolean rc = mVideoProjectionPlayer.setTVVideoURI(itemInfo);
                if(rc){
                    String duration = itemInfo.getDuration();
                    mVideoView.setVisibility(View.GONE);
                    mVideoProjectionPlayer.setVideoDuration(duration);
                    mVideoProjectionPlayer.setMediaController(mController);
                    mVideoProjectionPlayer.start();
                    mVideoView.getMediaController().setAlwaysShow(true);
                    mVideoView.getMediaController().show();
                }else{
                    mVideoView.getMediaController().setAlwaysShow(false);
                    mPlayLocal = true;
                }
            }

            // Reached both for a local request and for a failed TV attempt.
            if(mPlayLocal){
                mVideoView.setVisibility(View.VISIBLE);

                mTvPlayer.setTVMode(false);
                mTvPlayer.setCallBack(null);
                mVideoView.setMediaController(mController);
                // getVideoFilePath returns null for a bad index, and then nothing is loaded or
                // started.
                if (filePath != null && !filePath.isEmpty()) {
                    mVideoView.setVideoPath(filePath);

                    // Resumes from the position saved for this path, or from 0 if none was stored.
                    int seekPosition = mSharedPref.getInt(filePath, 0);
                    mVideoView.seekTo(seekPosition);
                    mVideoView.start();
                }
            }
        }
    }

    /**
     * Any exception from the list lookup, such as an out-of-range index, is logged and turned into
     * a null path.
     */
    private String getVideoFilePath(int pos){
        String filePath = null;
        try {
            filePath = VideoDataMgr.getInst().getVideoList().get(pos).getFullPath();
        } catch (Exception e) {
            Log.e(TAG, "getVideoFilePath() in exception:" + e.toString() + " pos:" + pos);
            e.printStackTrace();
        }
        return filePath;
    }

    private VideoTVProjectionPlayer.OnTVProjectionListener mOnTVProjectionListener = new VideoTVProjectionPlayer.OnTVProjectionListener(){
        @Override
        public void projectionStatus(boolean status,String projectionStr) {
            // A failed projection only restores the phone view and controller. It does not restart
            // playback.
            if (!status) {
                mPlayLocal = true;
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setMediaController(mController);
            }
        }
    };
}
