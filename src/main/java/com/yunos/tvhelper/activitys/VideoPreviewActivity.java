/*
 * Plays one item of the shared video list, either by projecting it to a remote TV device or with
 * the local video view, and drives all playback through the shared VideoPlayerCenter. onCreate
 * reads the list position and type id from the intent extras, wires the view, controller and TV
 * player into the player center, and starts playback in the mode chosen by checkProjectionMode. It
 * also holds a wifi lock and registers observers for wifi IP changes, device status and SD card
 * events; onDestroy stops the center and releases all of them. onResume replays the center's
 * current item, and onPause either saves TV progress or pauses local playback. Network loss or
 * projection disconnect stops TV playback, while completion, errors and SD card events close the
 * activity.
 */
package com.yunos.tvhelper.activitys;

import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.lib.tvhelperengine.util.wifiMgr;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import com.yunos.tvhelper.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVVideoView;
import com.yunos.tvhelper.mediacontrol.VideoPlayerCenter;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import org.teleal.cling.support.model.item.VideoItem;

public class VideoPreviewActivity extends TvhelperActivity implements
        View.OnClickListener {
    private static String TAG = "tvhelper";

    private TVMKMediaController mMediaController;
    private TVVideoView mVideoView;
    private TVProjectionPlayer mTvPlayer;

    /**
     * Holds the "typeid" extra, or -1 when the intent has no extras; onActivityResult only acts on
     * request codes equal to it.
     */
    private int mCurMediaTypeID = -1;
    /**
     * Milliseconds the volume bar stays visible after the last volume key press before
     * mHideVolumeBar hides it.
     */
    private static int VOLUMEBAR_SHOW_TIME = 1000;

    @Override
    protected String getActivityNameForUsertrack() {
        return "VideoProjection";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the screen on while the video plays
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The hardware volume keys then control the music stream, the same stream onKeyDown
        // adjusts.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setTvhelperContentView(R.layout.activity_video_preview, new TvhelperContentCfg().requestTitleBar());

        // Stays 0 without extras; Bundle.getInt also returns 0 for a missing key, so extras
        // lacking "typeid" set mCurMediaTypeID to 0, not -1.
        int videoPosition = 0;
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            videoPosition = b.getInt("position");
            mCurMediaTypeID = b.getInt("typeid");
        }

        titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
        ((TitlebarElem_back) titlebar().getLeftView()).setActivity(this);

        mViewGroup = findViewById(R.id.video_player_view_mask);
        View v = findViewById(R.id.video_player_control_view);
        SeekBar sb = (SeekBar) findViewById(R.id.player_seekbar);
        // InitControlControls may call finish(), but the setup below still runs, so onDestroy
        // finds the lock and listeners it releases.
        InitControlControls(v, sb, videoPosition);

        mWifiLock = ((WifiManager) this
                .getSystemService(Context.WIFI_SERVICE))
                .createWifiLock("video");
        // Held for the activity's whole lifetime and released in onDestroy.
        mWifiLock.acquire();

        /**
         * 监听网络变化，网络变化终止投放
         */
        if (profile.haveInstance()) {
            profile.getInstance().getWifiMgr(this)
                    .registerObserver(mWIFIIPChangeObserver);
        }

        // Only STATUS_PROJECTION_DISCONNECTED is acted on; the observer is removed in onDestroy.
        DevMgr.getAdvancedDevMgrInterface().registerObserver(
                mDeviceStatusObserver);

        this.mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.mVolumeBar = findViewById(R.id.relativeLayout_volumebar);
        this.mVolumeProgressBar = (ProgressBar) findViewById(R.id.progressBar_volume);

        mListenSDCardState = ListenSDCardState.getListenSDCardState(this);
        mListenSDCardState.setListenSDCardStateListener(mSDCardStateListener);
    }

    /**
     * Needs the profile instance, otherwise it finishes at once; it also finishes with a status
     * message when no content node exists at videoPosition. The same completion listener goes to
     * both the local view and the TV player, so playback ending on either output runs the same
     * handler.
     */
    private void InitControlControls(View v, ProgressBar sb, int videoPosition) {

        if (!profile.haveInstance()){
            finish();
            return;
        }

        ContentNode m = MutilMediaProfile.getInstance().getAdapterVideo()
                .getContentNodeItem(videoPosition);
        if (m == null) {
            profile.getInstance().showStatusInfo(R.string.video_filenotexist, this);
            finish();
            return;
        }
        VideoItem vi = (VideoItem) m.getItem();
        titlebar().setTitle(vi.getTitle());

        mVideoView = (TVVideoView) findViewById(R.id.videoView_videopreview);
        mVideoView.setOnCompletionListener(mMediaCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mMediaController = new TVMKMediaController(this, false);
        mMediaController.setAlwaysShow(true);
        mMediaController.attachControlView(v, sb, null);
        mMediaController.setTVBtnListeners(this);
        mMediaController.setOtherBtnListeners(this);
        mVideoView.setMediaController(mMediaController);

        mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
        VideoPlayerCenter pc = MutilMediaProfile.getInstance().getVideoPlayerCenter(this);
        pc.initVideoView(mVideoView, mTvPlayer,
                findViewById(R.id.relativeLayout_projection),
                mMediaController);
        pc.setTVPlayerCompletionListener(mMediaCompletionListener);

        // Projection mode plays with bPlayLocal false; otherwise playback is local and the mask
        // view is painted opaque black.
        if (checkProjectionMode()) {
            playVideo(videoPosition, false);
        }
        else {
            // try use local player
            playVideo(videoPosition, true);
            mViewGroup.setBackgroundColor(0xff000000);
        }
    }

    /**
     * If a remote control device exists it becomes the projection device and the TV player
     * switches to TV mode. Returns true only when a projection device is set, the TV player exists
     * and it is in TV mode; with no remote control device it can still return true if an earlier
     * projection device is set and the player is already in TV mode.
     */
    public boolean checkProjectionMode() {
        boolean bProjecting = true;

        DeviceItem d = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
        if ( d != null){
            DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(d);

            if ( mTvPlayer != null ){
                mTvPlayer.setTVMode(true);
            }
        }
        if (DevMgr.getAdvancedDevMgrInterface().getProjectionDevice() == null
                || (mTvPlayer == null || mTvPlayer.isTVMode() == false)) {
            bProjecting = false;
        }
        return bProjecting;
    }

    /**
     * Acts only while the center plays on the TV, so local playback is left running; both the
     * device and wifi observers call it.
     */
    private void stopTVProjection() {
        VideoPlayerCenter pc = MutilMediaProfile.getInstance().getVideoPlayerCenter(this);
        if (pc.isPlayingInTV()) {
            pc.stop();
            profile.getInstance().showStatusInfo(R.string.network_ischange_stopprojection, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false suppresses the options menu.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        VideoPlayerCenter pc = MutilMediaProfile.getInstance().getVideoPlayerCenter(this);
        // Replays the center's current item rather than the intent position, so prev/next choices
        // survive a pause; playVideo(int) keeps the output the center was using.
        playVideo(pc.getPlayingItemPos());
        // set control button state
        checkPrevNextButton(pc.getPlayingItemPos());
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("VideoPreviewActivity", "in  onPause");
        VideoPlayerCenter pc = MutilMediaProfile.getInstance().getVideoPlayerCenter(this);
        // TV playback keeps running on the TV, so only its progress is saved; local playback is
        // paused instead.
        if (pc.isPlayingInTV()) {
            pc.saveCurrentPlaybackProgress();
        } else {
            pc.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("VideoPreviewActivity", "onDestroy");
        // The wifi observer is unregistered only when both singletons exist.
        if ( MutilMediaProfile.haveInstance() ) {
            MutilMediaProfile.getInstance().getVideoPlayerCenter(this)
                    .stop();
            MutilMediaProfile.getInstance().getVideoPlayerCenter(this)
                    .destroy();
            if ( profile.haveInstance()){
                profile.getInstance().getWifiMgr(this)
                        .unRegisterObserver(mWIFIIPChangeObserver);
            }
        }

        DevMgr.getAdvancedDevMgrInterface().unRegisterObserver(
                mDeviceStatusObserver);

        if (mMediaController != null){
            mMediaController.removeHanderMsg();
        }
        mWifiLock.release();
        mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    long mLastPressBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While playing, back must be pressed twice within 3000 ms: a press at t=10000 shows the
        // hint and is consumed; a press at t=12000 (2000 ms later) falls through to super and
        // closes; a press at t=14000 instead (4000 ms later) shows the hint again and resets the
        // time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!MutilMediaProfile.getInstance()
                    .getVideoPlayerCenter(this).isPlaying()) {
                return super.onKeyDown(keyCode, event);
            }
            if (mLastPressBackTime == 0
                    || System.currentTimeMillis() - mLastPressBackTime > 3000) {
                mLastPressBackTime = System.currentTimeMillis();
                profile.getInstance().showStatusInfo(R.string.video_back_exit, this);
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The system adjusts and shows its own UI; the new level is then mirrored on this
            // screen's volume bar.
            this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            int mMaxVolume = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int nVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            this.mVolumeBar.removeCallbacks(mHideVolumeBar);
            this.mVolumeBar.setVisibility(View.VISIBLE);

            // Scales the stream level to a percentage, e.g. level 7 of max 15 gives 46.67,
            // truncated to 46; the progress bar and the TV player both take this value.
            int nVolumeProgress = (int) ((double) nVolume / mMaxVolume * 100);
            this.mVolumeProgressBar.setProgress(nVolumeProgress);

            TVProjectionPlayer tvPlayer = MutilMediaProfile.getInstance()
                    .getTVProjectionPlayer();
            // The TV volume is only pushed while the TV player is in TV mode.
            if (tvPlayer != null)
            {
                if (tvPlayer.isTVMode()) {
                    tvPlayer.setVolume(nVolumeProgress);

                }
            }
            // Removing the pending hide first and reposting restarts the 1000 ms timer, so
            // repeated presses keep the bar visible.
            this.mVolumeBar.postDelayed(mHideVolumeBar, VOLUMEBAR_SHOW_TIME);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Same sequence as volume up, lowering the level instead.
            this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            int mMaxVolume = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int nVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            this.mVolumeBar.removeCallbacks(mHideVolumeBar);
            this.mVolumeBar.setVisibility(View.VISIBLE);

            int nVolumeProgress = (int) ((double) nVolume / mMaxVolume * 100);
            this.mVolumeProgressBar.setProgress(nVolumeProgress);
            TVProjectionPlayer tvPlayer = MutilMediaProfile.getInstance()
                    .getTVProjectionPlayer();
            if (tvPlayer != null)
            {
                if (tvPlayer.isTVMode()) {
                    tvPlayer.setVolume(nVolumeProgress);

                }
            }
            this.mVolumeBar.postDelayed(mHideVolumeBar, VOLUMEBAR_SHOW_TIME);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Prev is disabled at position 0 and next at count - 1; with a single item both are disabled
     * at position 0.
     */
    void checkPrevNextButton(int pos) {
        if (pos == 0) {
            // disable prev button
            mMediaController.setPrevButtonEnable(false);
        } else {
            mMediaController.setPrevButtonEnable(true);
        }

        if (pos == MutilMediaProfile.getInstance().getAdapterVideo()
                .getCount() - 1) {
            // disable next button
            mMediaController.setNextButtonEnable(false);
        } else {
            mMediaController.setNextButtonEnable(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each touch release toggles controller visibility; the event still goes on to super.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mMediaController.isShowing()){
                mMediaController.hide();
            }
            else {
                mMediaController.show();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int prevpos = 0;
        int nextpos = 0;
        // Prev and next call playNext with a direction flag, and the position it returns updates
        // the buttons; other ids are only logged.
        switch (v.getId()) {
            case R.id.prev:
                prevpos = MutilMediaProfile.getInstance().getVideoPlayerCenter(this)
                        .playNext(false);
                checkPrevNextButton(prevpos);
                break;
            case R.id.next:
                nextpos = MutilMediaProfile.getInstance().getVideoPlayerCenter(this)
                        .playNext(true);
                checkPrevNextButton(nextpos);
                break;
            default:
                Log.d(TAG, "onClick do nothing , id  is not handler: "
                        + v.toString());
                break;
        }
    }

    /**
     * Plays locally unless the center is already playing on the TV, so the current output is kept.
     */
    private boolean playVideo(int pos) {
        VideoPlayerCenter pc = MutilMediaProfile.getInstance().getVideoPlayerCenter(this);
        return playVideo(pos, !pc.isPlayingInTV());
    }

    private boolean playVideo(int pos, boolean bPlayLocal) {
        // A position at or beyond the list size shows the not-exist message and closes the
        // activity.
        if (pos >= MutilMediaProfile.getInstance().getAdapterVideo()
                .getCount()) {
            profile.getInstance().showStatusInfo(R.string.video_filenotexist, this);
            finish();
            return false;
        }

        VideoPlayerCenter pc = MutilMediaProfile.getInstance().getVideoPlayerCenter(this);
        pc.play(pos, bPlayLocal);

        return true;
    }

    /**
     * Playback end on either output resets the saved progress to 0 and closes the activity.
     */
    MediaPlayer.OnCompletionListener mMediaCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "[video] onCompletion");
            VideoPlayerCenter pc = MutilMediaProfile.getInstance().getVideoPlayerCenter(VideoPreviewActivity.this);
            pc.saveCurrentPlaybackProgress(0);
            finish();
        }
    };

    /**
     * Any playback error shows a generic message and closes; returning true marks it handled, so
     * MediaPlayer does not also call the completion listener.
     */
    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            profile.getInstance().showStatusInfo(R.string.VideoView_error_text_unknown, VideoPreviewActivity.this);
            finish();
            return true;
        }
    };

    DevMgr.DevMgrStatusObserver mDeviceStatusObserver = new DevMgr.DevMgrStatusObserver() {
        @Override
        public void notify(DevMgr.DeviceMgrStatus enStatus, Object param) {
            if (enStatus == DevMgr.DeviceMgrStatus.STATUS_PROJECTION_DISCONNECTED) {
                stopTVProjection();
            }
        }

    };

    // 网络变化观察者，网络变化终止投放。
    wifiMgr.wifiIPChangeObserver mWIFIIPChangeObserver = new wifiMgr.wifiIPChangeObserver() {
        @Override
        public void notify(String IP, boolean bChanged) {
            // A null IP or a changed IP stops TV projection.
            if (IP == null || bChanged == true) {
                stopTVProjection();
            }
        }
    };

    /**
     * 被调用者返回的信息
     *
     * @see #startActivityForResult(Intent, int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 判断是否需要更新
        if (requestCode == mCurMediaTypeID) {
            // A returned "pos" other than -1 only acts as a flag: the center's current item is
            // played again with bPlayLocal false.
            if (resultCode == RESULT_OK) {
                int nVideoPos = data.getIntExtra("pos", -1);
                if (nVideoPos != -1) {
                    VideoPlayerCenter pc = MutilMediaProfile.getInstance()
                            .getVideoPlayerCenter(this);
                    playVideo(pc.getPlayingItemPos(), false);
                }
            }
        }
    }

    /**
     * Posted by the volume key handling to hide the bar after VOLUMEBAR_SHOW_TIME.
     */
    Runnable mHideVolumeBar = new Runnable() {

        @Override
        public void run() {

            mVolumeBar.setVisibility(View.GONE);
        }

    };
    /**
     * Painted opaque black when playback falls back to the local player.
     */
    private View mViewGroup = null; // used when use local player

    WifiManager.WifiLock mWifiLock = null;
    private ProgressBar mVolumeProgressBar;
    private View mVolumeBar;
    private AudioManager mAudioManager = null;

    private ListenSDCardState mListenSDCardState;

    ListenSDCardState.ListenSDCardStateListener mSDCardStateListener = new ListenSDCardState.ListenSDCardStateListener() {

        @Override
        public void onSdCardRemoved() {
            Log.i(TAG, "VideoPreviewActivity onSdCardRemoved()");
            // Both removal and mount return RESULT_OK to the caller and close the activity.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onSdCardMouted() {
            Log.i(TAG, "VideoPreviewActivity onSdCardMouted()");
            setResult(RESULT_OK);
            finish();
        }
    };
}
