/*
 * Plays a list of music tracks either on this phone or projected to a TV device, and keeps
 * playback in step with phone calls, Wi-Fi and device changes, and SD card removal. onCreate reads
 * the track position from the intent and starts playback through InitMusicControlControls. It then
 * registers the call receiver, Wi-Fi lock, IP and device observers and SD card listener; onDestroy
 * undoes these registrations. The adapter, player center and TV player all come from the
 * MutilMediaProfile singleton, and the adapter's current play position drives the title, cover art
 * and prev/next button state. Cover art is looked up on a worker thread and applied on the main
 * thread through mHandler.
 */
package com.yunos.tvhelper.activitys;

import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.lib.tvhelperengine.util.wifiMgr;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.mediacontrol.MusicPlayerCenter;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import com.yunos.tvhelper.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import java.io.File;

import org.teleal.cling.support.model.item.MusicTrack;

public class MusicPlayerActivity extends TvhelperActivity implements View.OnClickListener,
        AdapterMusicList.OnPlayChangedListener {
    /**
     * Set from the "typeid" extra; onActivityResult accepts a result only when its request code
     * equals this value.
     */
    private int mCurMediaTypeID; // 当前播放多媒体的ID
    private Context mContext;
    private static String TAG = "tvhelper";
    private TVProjectionPlayer mTvPlayer;
    private TVMKMediaController mMediaController; // MediaController相关
    private AdapterMusicList mAdapterMusicList;
    private ListenSDCardState mListenSDCardState;
    private View mVolumeBar;
    private ProgressBar mVolumeProgressBar;
    /**
     * Milliseconds the volume bar stays visible after the most recent volume key press.
     */
    private static int VOLUMEBAR_SHOW_TIME = 1000;
    /**
     * Created in onCreate on the main thread, so runnables posted from the cover-art worker thread
     * run where views may be touched.
     */
    private Handler mHandler;
    /**
     * Registered in onCreate and unregistered in onDestroy; it pauses and resumes music around
     * phone calls.
     */
    PhoneStatReceiver mPhoneReceiver = new PhoneStatReceiver();
    /**
     * Acquired in onCreate and released in onDestroy, keeping Wi-Fi awake while music streams or
     * projects.
     */
    WifiManager.WifiLock mWifiLock = null;
    private AudioManager mAudioManager = null;
    ImageView mIvAlbumCover = null;

    /**
     * Removing the SD card closes the player with RESULT_OK; mounting a card needs no action here.
     */
    ListenSDCardState.ListenSDCardStateListener mSDCardStateListener = new ListenSDCardState.ListenSDCardStateListener() {
        @Override
        public void onSdCardRemoved() {
            Log.i(TAG, "[MusicPlayerActivity] onSdCardRemoved()");
            // 发送Result并关闭
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onSdCardMouted() {
        }
    };

    /**
     * Losing the projection connection falls back to playing the same track on the phone.
     */
    DevMgr.DevMgrStatusObserver mDeviceStatusObserver = new DevMgr.DevMgrStatusObserver() {

        @Override
        public void notify(DevMgr.DeviceMgrStatus stat, Object obj) {
            if (stat == DevMgr.DeviceMgrStatus.STATUS_PROJECTION_DISCONNECTED) {
                stopTVProjectionAndStartLocalPlay();
            }

        }

    };

    wifiMgr.wifiIPChangeObserver mWIFIIPChangeObserver = new wifiMgr.wifiIPChangeObserver() {

        @Override
        public void notify(String curIP, boolean bChanged) {
            // A null IP means there is no Wi-Fi address, and a changed IP also breaks the TV link,
            // so both cases fall back to local playback.
            if(curIP == null || bChanged ) {
                stopTVProjectionAndStartLocalPlay();

            }
        }

    };


    @Override
    protected String getActivityNameForUsertrack() {

        return "MusciProejction";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mHandler = new Handler();
        // 获取多媒体列表
        mAdapterMusicList = MutilMediaProfile.getInstance().getAdapterMusic();
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // 调整音量，只调整媒体音量

        // 一些基本信息设置
        setTvhelperContentView(R.layout.activity_music_preview,
                new TvhelperContentCfg().requestTitleBar());

        // back按钮设置
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
        ((TitlebarElem_back) (titlebar().getLeftView())).setActivity(this);

        // Stays 0 when the intent carries no extras, so the first track plays.
        int PlayMusicPosition = 0;
        // 根据传递过来的数据，设置显示的内容
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCurMediaTypeID = bundle.getInt("typeid");
            PlayMusicPosition = bundle.getInt("pos");
        }

        // 设置控制栏部分
        View controlPanel = findViewById(R.id.music_player_control);
        SeekBar seekbar = (SeekBar) findViewById(R.id.player_seekbar);

        // 播放按钮的相关初始化与设置
        InitMusicControlControls(controlPanel, seekbar, PlayMusicPosition);
        // 为电话接听添加广播接收处理
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // One receiver handles both actions; PhoneStatReceiver tells them apart by the intent
        // action.
        registerReceiver(mPhoneReceiver, filter);

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock =wifiManager.createWifiLock("music");
        mWifiLock.acquire();

        // Paired with unRegisterObserver in onDestroy, which runs only while the profile instance
        // still exists.
        profile.getInstance().getWifiMgr(this).registerObserver(mWIFIIPChangeObserver);

        DevMgr.getAdvancedDevMgrInterface().registerObserver(mDeviceStatusObserver);

        // SD卡移除或插入监听接口
        mListenSDCardState = ListenSDCardState.getListenSDCardState(mContext);
        mListenSDCardState.setListenSDCardStateListener(mSDCardStateListener);

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mVolumeBar = findViewById(R.id.relativeLayout_volumebar);
        mVolumeProgressBar = (ProgressBar) findViewById(R.id.progressBar_volume);
        // Assigned after InitMusicControlControls has already requested a cover; this works
        // because the cover is applied only through mHandler.post, which runs after onCreate
        // returns.
        mIvAlbumCover = (ImageView) findViewById(R.id.music_player_cover);
    }

    /**
     * Acts only while the player center reports TV playback: it shows a notice, stops the
     * projection and replays the adapter's current position locally. PlayLocalMusic resets an
     * out-of-range position to 0.
     */
    private void stopTVProjectionAndStartLocalPlay() {
        MusicPlayerCenter player = MutilMediaProfile.getInstance().getMusicPlayerCenter(this);
        if(player.isPlayingInTV()) {
            profile.getInstance().showStatusInfo(R.string.network_ischange_stopprojection,this);
            player.stop();
            PlayLocalMusic(mAdapterMusicList.getCurrentPlayPos());

        }
    }

    /**
     * Called by the adapter once onResume registers this activity. An out-of-range position is
     * reset before use, e.g. -1 becomes 0, so the buttons and title always refer to a valid index.
     */
    @Override
    public void onPlayChanged() {
        int pos = mAdapterMusicList.getCurrentPlayPos();
        if (pos < 0 || pos >= MutilMediaProfile.getInstance().getAdapterMusic().getCount()) {
            pos = 0;
        }
        checkPrevNextButton(pos);
        refreshTitleAndThumbnail(pos);
    }

    /**
     * Shows the stop-projection notice and then closes the activity.
     */
    @Override
    public void exitProjectionPlay() {
        profile.getInstance().showStatusInfo(R.string.kick_stopprojection,this);

        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();

        MusicPlayerCenter player = MutilMediaProfile.getInstance().getMusicPlayerCenter(this);
        // Rebinds the shared player center to this activity's TV player and controller on each
        // resume, so playback updates reach the visible controls.
        player.InitMusicPlayserUI(mTvPlayer, mMediaController);
        checkPrevNextButton(mAdapterMusicList.getCurrentPlayPos());
        mAdapterMusicList.setOnPlayChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // 反注册SD卡监听
        mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);
        // 停止音乐
        if (MutilMediaProfile.haveInstance()) {
            MusicPlayerCenter player = MutilMediaProfile.getInstance().getMusicPlayerCenter(this);
            // Passing a null controller detaches this activity's controls from the player center
            // before playback stops.
            player.InitMusicPlayserUI(mTvPlayer, null);
            if(profile.haveInstance()) {
                profile.getInstance().getWifiMgr(this).unRegisterObserver(mWIFIIPChangeObserver);
            }
            // Playback stops when the activity is destroyed, so music does not outlive the player
            // screen.
            stopMusicService();
        }
        unregisterReceiver(mPhoneReceiver);

        DevMgr.getAdvancedDevMgrInterface().unRegisterObserver(mDeviceStatusObserver);

        if (mMediaController != null) {
            mMediaController.removeHanderMsg();
        }

        // Releases the lock acquired in onCreate; one acquire pairs with one release.
        mWifiLock.release();
        mAdapterMusicList.setOnPlayChangedListener(null);
        // 反注册SD卡监听
        mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);
        
    }

    /**
     * Stops the shared player center and then resets it.
     */
    void stopMusicService() {
        MusicPlayerCenter player = MutilMediaProfile.getInstance().getMusicPlayerCenter(this);
        player.stop();
        player.reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从列表中返回，设置好正在播放的歌曲；
        if (requestCode == mCurMediaTypeID && resultCode == Activity.RESULT_OK) {
            // A missing "pos" extra yields -1, which means no track was chosen and nothing
            // changes.
            int pos = data.getIntExtra("pos", -1);
            if (pos != -1) {
                // The current playback is stopped before the chosen position is played through the
                // remote path.
                MutilMediaProfile.getInstance().getMusicPlayerCenter(this).stop();
                PlayMusicToRemoteDevice(pos);
            }
        }
    }

    /**
     * Pauses music when a call starts and resumes it when the line goes idle, but only if music
     * was playing when the call began.
     */
    class PhoneStatReceiver extends BroadcastReceiver {
        /**
         * True after a ringing state, so the later off-hook and idle states can be logged as part
         * of an incoming call.
         */
        boolean incomingFlag = false;
        String incoming_number = null;
        /**
         * Remembers that music was playing before the call; it is set only on an outgoing call or
         * ringing, and cleared after resuming.
         */
        boolean isMusicPlaying = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            MusicPlayerCenter player = MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext);
            // 如果是去电话
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                incomingFlag = false;
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.i(TAG, "call OUT:" + phoneNumber);
                if (player.isMusicPlaying()) {
                    isMusicPlaying = true;
                }
                player.pause();
            } else
            // 来电状态变化
            {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The state is read from TelephonyManager rather than from the broadcast itself.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        incomingFlag = true;// 标识当前是来电
                        incoming_number = intent.getStringExtra("incoming_number");
                        Log.i(TAG, "RINGING :" + incoming_number);
                        if (player.isMusicPlaying()) {
                            isMusicPlaying = true;
                        }
                        player.pause();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 当前接通电话
                        if (incomingFlag) {
                            Log.i(TAG, "incoming ACCEPT :" + incoming_number);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 空闲状态
                        if (incomingFlag) {
                            Log.i(TAG, "incoming IDLE");
                        }
                        // Resumes at the adapter's current position and clears the flag, so a
                        // repeated idle broadcast does not restart playback.
                        if (isMusicPlaying) {
                            player.playMusic(mAdapterMusicList.getCurrentPlayPos());
                            isMusicPlaying = false;
                        }
                        break;
                }
            }

        }
    }

    /**
     * Takes the TV player from the profile and creates an always-shown controller bound to the
     * given panel and seek bar. This activity is registered for the prev/next, TV and other
     * buttons, though onClick acts only on prev and next. If the requested track exists, it plays
     * remotely or locally depending on checkProjectionMode. The completion listener is installed
     * in either case.
     */
    private void InitMusicControlControls(View rootView, ProgressBar seekbar, int playMusicPosition) {
        mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
        mMediaController = new TVMKMediaController(this, true);
        mMediaController.setAlwaysShow(true);
        // 绑定播放器与播放控制器
        mMediaController.attachControlView(rootView, seekbar, null);
        // 设置“前一个”、“后一个”按钮监听
        mMediaController.setPrevNextListeners(this, this);
        mMediaController.setTVBtnListeners(this);
        mMediaController.setOtherBtnListeners(this);

        MusicPlayerCenter player = MutilMediaProfile.getInstance().getMusicPlayerCenter(this);
        // 播放音乐
        ContentNode content_node = mAdapterMusicList.getContentNodeItem(playMusicPosition);
        if (content_node != null) {
            // The player center must be bound to the controller before playMusic, so playback
            // state shows on these controls.
            player.InitMusicPlayserUI(mTvPlayer, mMediaController);
            if (checkProjectionMode()) {
                // false matches PlayMusicToRemoteDevice and true matches PlayLocalMusic, so the
                // second argument picks the remote or local path.
                player.playMusic(playMusicPosition, false, true);
            } else {
                player.playMusic(playMusicPosition, true, true);
            }
            refreshTitleAndThumbnail(playMusicPosition);
        } else {
            // When the position has no content node, only a file-not-found notice is shown and
            // nothing plays.
            profile.getInstance().showStatusInfo(R.string.play_error_notfindfile,mContext);
        }

        player.setMusicOnCompletionListener(mMusicCompletionListener);
    }

    /**
     * Has side effects: if a remote control device exists, it becomes the projection device and
     * the TV player is switched to TV mode. The method returns true only when a projection device
     * exists and the TV player reports TV mode. For example, with no remote device but an earlier
     * projection device and TV mode already on, it still returns true.
     */
    public boolean checkProjectionMode(){
        boolean isTVMode = false;
        DeviceItem devItem = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
        if (devItem != null) { // 之前选中过设备
            DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(devItem);
            if (mTvPlayer != null) {
                mTvPlayer.setTVMode(true);
            }
        }
        DeviceItem projectionDevItem = DevMgr.getAdvancedDevMgrInterface().getProjectionDevice();
        if (projectionDevItem != null && mTvPlayer != null && mTvPlayer.isTVMode()) {
            isTVMode = true;
        }
        return isTVMode;
    }

    /**
     * Position 0 disables prev and the last index disables next, so a one-track list disables
     * both. With an empty list the last index is -1, so at position 0 only prev is disabled.
     */
    private void checkPrevNextButton(int pos) {
        if (pos == 0) {
            mMediaController.setPrevButtonEnable(false);
        } else {
            mMediaController.setPrevButtonEnable(true);
        }
        // 如果是最后一个，则禁用向后按钮；
        if (pos == MutilMediaProfile.getInstance().getAdapterMusic().getCount() - 1) {
            mMediaController.setNextButtonEnable(false);
        } else {
            mMediaController.setNextButtonEnable(true);
        }
    }

    @Override
    public void onClick(View v) {
        int pos = 0;
        switch (v.getId()) {
            case R.id.prev:
            case R.id.next: {
                // playNextMusic takes true for next and false for previous, and returns the new
                // position. That position is reset to 0 when it is out of range before the UI is
                // refreshed.
                pos = MutilMediaProfile.getInstance().getMusicPlayerCenter(this)
                        .playNextMusic(v.getId() == R.id.next);
                if (pos < 0 || pos >= MutilMediaProfile.getInstance().getAdapterMusic().getCount()) {
                    pos = 0;
                }
                refreshTitleAndThumbnail(pos);
                checkPrevNextButton(pos);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves with RESULT_OK, the same result used when the SD card is removed.
     */
    private void onBackBtn() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * A null MediaPlayer closes the screen as if back were pressed. Otherwise the next track
     * starts and the buttons and title follow the returned position, with out-of-range values
     * reset to 0.
     */
    MediaPlayer.OnCompletionListener mMusicCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            int pos = 0;
            if (mp == null) {
                onBackBtn();
            } else {
                pos = MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext).playNextMusic(true);
                if (pos < 0
                        || pos >= MutilMediaProfile.getInstance().getAdapterMusic().getCount()) {
                    pos = 0;
                }
                checkPrevNextButton(pos);
                refreshTitleAndThumbnail(pos);
            }
        }
    };

    /**
     * Resets an out-of-range position to 0, e.g. position 7 in a five-track list plays track 0,
     * then starts it through the remote path.
     */
    void PlayMusicToRemoteDevice(int pos) {
        if (pos < 0 || pos >= MutilMediaProfile.getInstance().getAdapterMusic().getCount()) {
            pos = 0;
        }
        MutilMediaProfile.getInstance().getMusicPlayerCenter(this).playMusic(pos, false, true);
        refreshTitleAndThumbnail(pos);
    }

    /**
     * Same reset as PlayMusicToRemoteDevice, but starts the track through the local path.
     */
    void PlayLocalMusic(int pos) {
        if (pos < 0 || pos >= MutilMediaProfile.getInstance().getAdapterMusic().getCount()) {
            pos = 0;
        }
        // 本地播放
        MutilMediaProfile.getInstance().getMusicPlayerCenter(this).playMusic(pos, true, true);
        refreshTitleAndThumbnail(pos);
    }


    /**
     * Updates the title now; the cover updates later, once its lookup finishes off the main
     * thread.
     */
    void refreshTitleAndThumbnail(int pos) {
        setMusicTitle(pos);
        requestAlbumThumnail(pos);

    }


    private void setMusicTitle(int pos) {
        // A null adapter or node yields a null track, which leaves the current title unchanged.
        ContentNode node = mAdapterMusicList == null ? null : mAdapterMusicList.getContentNodeItem(pos);
        setMusicTitle(node != null ? (MusicTrack) node.getItem() : null);
    }

    private void setMusicTitle(MusicTrack musicItem) {
        if (musicItem != null) {
            titlebar().setTitle(musicItem.getTitle());
        }
    }

    private void requestAlbumThumnail(int pos) {
        // A negative album ID skips the lookup, and the cover keeps whatever it showed before.
        final int albumId =  (int) mAdapterMusicList.getAlbumId(pos);
        if (albumId >= 0){
            // The content resolver query runs on a new thread, and the resulting path is handed
            // back to the main thread before any view is touched.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final String albumPath = getThumartFilePath(albumId);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            setMusicThumbnail(albumPath);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * A null or empty path shows the default cover. A path that is not an existing file leaves the
     * current image unchanged.
     */
    private void setMusicThumbnail(String albumPath) {
        if (albumPath == null || albumPath.isEmpty()) {
            mIvAlbumCover.setImageResource(R.drawable.music_player_cover_default);
        } else {
            File f = new File(albumPath);
            if (f.isFile() && f.exists()) {
                mIvAlbumCover.setImageURI(Uri.parse(albumPath));
            }
        }
    }
    /**
     * Looks up the ALBUM_ART column for the album ID, first in external storage and then in
     * internal storage. Any exception is swallowed, so the result is the column value, which may
     * be null or empty.
     */
    private String getThumartFilePath(long nAlbumid)
    {
        Uri  albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String strAlbumart = "";
        try {
            Cursor curAlum = mContext.getContentResolver().query(ContentUris.withAppendedId(albumUri, nAlbumid), new String[]{MediaStore.Audio.Albums.ALBUM_ART},null ,null,null);
            if (curAlum != null && curAlum.getCount() > 0) {
                // Moves from before the first row to the first row, whose single column is the art
                // path.
                curAlum.moveToNext();
                strAlbumart = curAlum.getString(0);
            }
            if(curAlum != null)
                curAlum.close();

        } catch (Exception e) { }
        // 外部存储中没有封面时，再查内部存储
        if (strAlbumart == null || strAlbumart.length() <= 0)
        {
            albumUri = MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
            try {
                Cursor curAlum = mContext.getContentResolver().query(ContentUris.withAppendedId(albumUri, nAlbumid), new String[]{MediaStore.Audio.Albums.ALBUM_ART},null ,null,null);
                if (curAlum != null && curAlum.getCount() > 0) {
                    curAlum.moveToNext();
                    strAlbumart = curAlum.getString(0);
                }
                if(curAlum != null)
                    curAlum.close();
            } catch (Exception e) { }

        }
        return strAlbumart ;
    }


    /**
     * Volume keys adjust the music stream, show the bar and, in TV mode, send the same percentage
     * to the TV. They are consumed by returning true; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND);
            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Cancels any pending hide so the bar stays visible for a full VOLUMEBAR_SHOW_TIME
            // after the latest press.
            mVolumeBar.removeCallbacks(mHideVolumeBar);
            mVolumeBar.setVisibility(View.VISIBLE);
            // Converts the stream level to a percentage, e.g. level 7 of max 15 gives (int)46.66,
            // which is 46.
            int nVolumeProgress = (int) ((double) currentVol / (double) maxVol * 100);
            mVolumeProgressBar.setProgress(nVolumeProgress);
            TVProjectionPlayer tvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
            if (tvPlayer != null && tvPlayer.isTVMode()) {
                tvPlayer.setVolume(nVolumeProgress);
            }
            // 表示显示时间
            mVolumeBar.postDelayed(mHideVolumeBar, VOLUMEBAR_SHOW_TIME);

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_PLAY_SOUND);

            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mVolumeBar.removeCallbacks(mHideVolumeBar);
            mVolumeBar.setVisibility(View.VISIBLE);
            // Same percentage conversion as for volume up, e.g. level 0 of max 15 gives 0.
            int nVolumeProgress = (int) ((double) currentVol/ (double)maxVol * 100);
            mVolumeProgressBar.setProgress(nVolumeProgress);
            TVProjectionPlayer tvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
            if (tvPlayer != null && tvPlayer.isTVMode()) {
                tvPlayer.setVolume(nVolumeProgress);
            }

            mVolumeBar.postDelayed(mHideVolumeBar, VOLUMEBAR_SHOW_TIME);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Posted on the volume bar with a delay and removed on each new key press, so only the last
     * press hides the bar.
     */
    Runnable mHideVolumeBar = new Runnable() {

        @Override
        public void run() {
            mVolumeBar.setVisibility(View.GONE);
        }
    };

}
