/*
 * Shows a music player page for a song picked from the shared local music list. It plays on the TV
 * when the device link has reported established, and on the phone otherwise. Playback runs in a
 * MusicPlayerCenter taken from the MutilMediaProfile singleton. The fragment hands the center a
 * media controller and its completion and TV-occupancy callbacks, then keeps the title, album
 * cover and prev/next buttons in step with the current index. Album art is looked up on a worker
 * thread and posted back through a main-thread Handler. Leaving Wi-Fi moves TV playback to the
 * phone, and SD card changes or the TV being occupied close the page.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.adapter.AdapterMusicList;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.MusicPlayerCenter;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVPlayerObserver;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;

import java.io.File;

public class MusicPlayerFragment extends PageFragment implements View.OnClickListener
        , AdapterMusicList.OnPlayChangedListener {
    /**
     * Set to the host activity in onViewCreated; the album-art worker thread also uses it for
     * ContentResolver queries.
     */
    private Context mContext;

    private AdapterMusicList mAdapterMusicList;

    private TVMKMediaController mMediaController = null;
    /**
     * Taken from the profile and passed to the music center together with mMediaController each
     * time the UI is attached or detached.
     */
    private TVProjectionPlayer mTvPlayer;

    /**
     * Created in onViewCreated on the main thread, so runnables posted to it from the album-art
     * thread run on the main thread.
     */
    private Handler mHandler;

    private final String TAG = LogEx.tag(this);
    /**
     * True only across the registerConnectivityListener call in onViewCreated, so callbacks
     * delivered during registration are dropped.
     */
    private boolean bIsOnline;

    private ListenSDCardState mListenSDCardState;
    private ImageView mIvAlbumCover = null;

    ConnectivityMgr.IConnectivityListener mConnectListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {

            // Any type other than WIFI, including a lost connection, moves TV playback back to the
            // phone.
            if (ConnectivityMgr.ConnectivityType.WIFI != type) {
                if ( bIsOnline ){
                    return;
                }

                stopTVProjectionAndStartLocalPlay();
            }
        }
    };

    /**
     * Mirrors the device-link state as reported to mIdcListener; starts false and is changed only
     * by its two callbacks.
     */
    private boolean bConnected = false;
    private final IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {

		@Override
		public void onEstablished() {
			bConnected = true;
			LogEx.i(TAG, "mIdcListener  onEstablished");
		}

		@Override
		public void onDisconnected(IdcPublic.IdcCommErr emErr) {
			bConnected = false;
			LogEx.i(TAG, "mIdcListener  onDisconnected");
		}
	};

    /**
     * Both SD card removal and mounting close the host activity, since the local music list may no
     * longer match the card.
     */
    ListenSDCardState.ListenSDCardStateListener mSDCardStateListener = new ListenSDCardState
            .ListenSDCardStateListener() {

        @Override
        public void onSdCardRemoved() {
            Log.i(TAG, "[MusicPlayerActivity] onSdCardRemoved()");
            getActivity().finish();
        }

        @Override
        public void onSdCardMouted() {
            getActivity().finish();
        }
    };

    /**
     * Stores typeId and position under the keys "typeId" and "pos"; onViewCreated reads "pos" back
     * to choose the first song.
     */
    public static MusicPlayerFragment create(int typeId, int position) {
        MusicPlayerFragment musicPlayerFragment = new MusicPlayerFragment();
        Bundle args = new Bundle();
        args.putInt("typeId", typeId);
        args.putInt("pos", position);

        musicPlayerFragment.setArguments(args);
        return musicPlayerFragment;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // Inflating with a non-null container attaches the layout directly to it.
        inflater.inflate(R.layout.activity_music_preview, container);

    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.LPROJ_MUSIC;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        mContext = getActivity();
        mHandler = new Handler();

        /* get the local music list adapter */
        mAdapterMusicList = MutilMediaProfile.getInstance().getAdapterMusic();

        // Song index passed to create; out-of-range values are clamped to 0 later by the play
        // methods.
        int PlayMusicPosition = getArguments().getInt("pos");
        View controlPanel = view.findViewById(R.id.music_player_control);
        SeekBar seekbar = (SeekBar) view.findViewById(R.id.player_seekbar);

        // Must run before playback starts and before onResume: it creates mMediaController, which
        // checkPrevNextButton uses, and installs the observer and completion listener on the
        // center.
        InitMusicControlControls(controlPanel, seekbar, PlayMusicPosition);

        // init sdcard state listener realize sdcard plug and unplug.
        mListenSDCardState = ListenSDCardState.getListenSDCardState(getActivity());
        mListenSDCardState.setListenSDCardStateListener(mSDCardStateListener);

        // Assigned after the first refreshTitleAndThumbnail call, which is still in time: the
        // cover result is posted to the main-thread Handler and cannot run until onViewCreated
        // returns.
        mIvAlbumCover = (ImageView) view.findViewById(R.id.music_album_cover);

        /* play on the TV when connected, otherwise on the phone */

        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
        // bConnected can only be true here if onEstablished ran during registerCommListener just
        // above, because it starts false; otherwise the song starts on the phone.
        if (bConnected) {
            PlayMusicToRemoteDevice(PlayMusicPosition);
        } else {
            playMusicOnLocal(PlayMusicPosition);
        }

        // ignore connectivity callbacks fired while registering
        bIsOnline = true;
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectListener);
        bIsOnline = false;

    }

    /**
     * Does nothing unless the center is playing on the TV; then it stops that playback and
     * restarts the adapter's current song locally.
     */
    private void stopTVProjectionAndStartLocalPlay() {
        MusicPlayerCenter musicPlayerCenter = MutilMediaProfile.getInstance
                ().getMusicPlayerCenter(getActivity());
        if (musicPlayerCenter.isPlayingInTV()) {
            musicPlayerCenter.stop();

            PlayLocalMusic(mAdapterMusicList.getCurrentPlayPos());
        }
    }

    @Override
    public void onPlayChanged() {
        // An out-of-range play position falls back to 0; with 5 songs, -1 or 5 both become 0
        // before the buttons and title are refreshed.
        int imgIndex = mAdapterMusicList.getCurrentPlayPos();
        if (imgIndex < 0 || imgIndex >= MutilMediaProfile.getInstance().getAdapterMusic()
                .getCount()) {
            imgIndex = 0;
        }
        checkPrevNextButton(imgIndex);
        refreshTitleAndThumbnail(imgIndex);
    }

    @Override
    public void exitProjectionPlay() {
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        /* set Musicplaycenter's uiPlayer */
        MusicPlayerCenter musicPlayerCenter = MutilMediaProfile.getInstance()
                .getMusicPlayerCenter(mContext);
        // Reattaches the player and controller to the shared center each time the page resumes;
        // onDestroyView detaches the controller by passing null.
        musicPlayerCenter.InitMusicPlayserUI(mTvPlayer, mMediaController);

        /* check if music play first or last */
        checkPrevNextButton(mAdapterMusicList.getCurrentPlayPos());

        /* listen for play position changes */
        mAdapterMusicList.setOnPlayChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        /* remove sdcard listener */
        mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);

        /* remove musicPlayerCenter's UI elem */
        if (MutilMediaProfile.haveInstance()) {
            // Runs only when the profile instance exists. It detaches the controller so the center
            // no longer drives this page's views, then stops playback.
            MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext)
                    .InitMusicPlayserUI(mTvPlayer, null);

            stopMusicService();
        }
        // Clears messages the controller still has queued, since its views are gone.
        if (mMediaController != null) {
            mMediaController.removeHanderMsg();
        }

        mAdapterMusicList.setOnPlayChangedListener(null);

        /* unregister sdcard */
        mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);

		// The ...If variants are used for unregistering both listeners registered in
		// onViewCreated.
		IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
		ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectListener);
    }

    /**
     * Stops the center and then resets it, so the next page starts from a fresh player state.
     */
    void stopMusicService() {
        /* stop music */

        MusicPlayerCenter musicPlayerCenter = MutilMediaProfile.getInstance()
                .getMusicPlayerCenter(mContext);
        musicPlayerCenter.stop();
        musicPlayerCenter.reset();
    }

    /**
     * The seek bar arrives typed as its ProgressBar base class and is handed to the controller's
     * control panel with the fragment as listener for all buttons.
     */
    private void InitMusicControlControls(View controlPanel, ProgressBar mSeekbar
            , int PlayMusicPosition) {
        mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
        mMediaController = new TVMKMediaController(getActivity(), true);
        mMediaController.setAlwaysShow(true);
        mMediaController.attachControlView(controlPanel, mSeekbar, null);
        mMediaController.setPrevNextListeners(this, this);
        mMediaController.setTVBtnListeners(this);
        mMediaController.setOtherBtnListeners(this);

        MusicPlayerCenter musicPlayerCenter = MutilMediaProfile.getInstance()
                .getMusicPlayerCenter(getActivity());
        musicPlayerCenter.setTVPlayerObserver(mTVPlayerObserver);

        // The UI is attached and the title shown only when a node exists at that position; the
        // completion listener below is installed either way.
        ContentNode musicInfo = mAdapterMusicList.getContentNodeItem(PlayMusicPosition);
        if (musicInfo != null) {
            musicPlayerCenter.InitMusicPlayserUI(mTvPlayer, mMediaController);
            refreshTitleAndThumbnail(PlayMusicPosition);
        }
        musicPlayerCenter.setMusicOnCompletionListener(mMusicCompletionListener);
    }

    public boolean checkProjectionMode() {
        LogEx.i(TAG, "checkProjectionMode:" + bConnected);
        return bConnected;
    }

    /**
     * With 3 songs: index 0 disables prev and enables next, index 2 enables prev and disables
     * next, and with 1 song index 0 disables both.
     */
    private void checkPrevNextButton(int index) {
        if (index == 0) {
            mMediaController.setPrevButtonEnable(false);
        } else {
            mMediaController.setPrevButtonEnable(true);
        }
        if (index == MutilMediaProfile.getInstance().getAdapterMusic().getCount() - 1) {
            mMediaController.setNextButtonEnable(false);
        } else {
            mMediaController.setNextButtonEnable(true);
        }
    }

    /**
     * handles the prev and next buttons
     *
     * v view
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // playNextMusic gets true for next and false for prev and returns the new index, which is
        // clamped to 0 when out of range.
        if (id == R.id.prev || id == R.id.next) {
            int imgIndex = MutilMediaProfile.getInstance().getMusicPlayerCenter(getActivity())
                    .playNextMusic((v.getId() == R.id.next));
            if (imgIndex < 0 || imgIndex >= MutilMediaProfile.getInstance()
                    .getAdapterMusic().getCount()) {
                imgIndex = 0;
            }

            refreshTitleAndThumbnail(imgIndex);
            checkPrevNextButton(imgIndex);
        }
    }

    MediaPlayer.OnCompletionListener mMusicCompletionListener = new MediaPlayer
            .OnCompletionListener() {

        // A null player closes the page; otherwise the center advances to the next song and the
        // buttons, title and cover follow the returned index.
        public void onCompletion(MediaPlayer mp) {
            if (mp == null) {
                onBackBtn();
            } else {
                int imgIndex = MutilMediaProfile.getInstance()
                        .getMusicPlayerCenter(mContext).playNextMusic(true);
                if (imgIndex < 0 || imgIndex >= MutilMediaProfile.getInstance()
                        .getAdapterMusic().getCount()) {
                    imgIndex = 0;
                }

                checkPrevNextButton(imgIndex);
                refreshTitleAndThumbnail(imgIndex);
            }
        }
    };

    // close when the TV player is occupied
    private TVPlayerObserver mTVPlayerObserver = new TVPlayerObserver() {

        // Another sender taking over the TV player closes this page.
        @Override
        public void onOccupy() {
            getActivity().finish();
        }
    };

    private void onBackBtn() {
        getActivity().finish();
    }

    /**
     * Clamps the position to 0 when out of range. The second playMusic argument is false here and
     * true in both local-play methods.
     */
    void PlayMusicToRemoteDevice(int PlayMusicPosition) {
        if (PlayMusicPosition < 0 || PlayMusicPosition >= MutilMediaProfile.getInstance()
                .getAdapterMusic().getCount()) {
            PlayMusicPosition = 0;
        }
        /* play music service */
        MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext)
                .playMusic(PlayMusicPosition, false, true);
        refreshTitleAndThumbnail(PlayMusicPosition);
    }

    private void playMusicOnLocal(int PlayMusicPosition) {
        if (PlayMusicPosition < 0 || PlayMusicPosition >= MutilMediaProfile.getInstance()
                .getAdapterMusic().getCount()) {
            PlayMusicPosition = 0;
        }
        MusicPlayerCenter musicPlayerCenter = MutilMediaProfile.getInstance().getMusicPlayerCenter
                (getActivity());
        musicPlayerCenter.playMusic(PlayMusicPosition, true, true);
        refreshTitleAndThumbnail(PlayMusicPosition);
    }

    void PlayLocalMusic(int PlayMusicPosition) {
        if (PlayMusicPosition < 0 || PlayMusicPosition >= MutilMediaProfile.getInstance()
                .getAdapterMusic().getCount()) {
            PlayMusicPosition = 0;
        }
        MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext)
                .playMusic(PlayMusicPosition, true, true);
        refreshTitleAndThumbnail(PlayMusicPosition);

    }

    /**
     * Title is set at once; the cover follows asynchronously.
     */
    void refreshTitleAndThumbnail(int imgIndex) {

        /* set music title */
        setMusicTitle(imgIndex);

        /* request the Thumbnail of music */
        requestAlbumThumnail(imgIndex);

    }

    private void setMusicTitle(int index) {
        // With no adapter or no node at that index, the title is left unchanged.
        ContentNode md = mAdapterMusicList == null ? null : mAdapterMusicList
                .getContentNodeItem(index);

        setMusicTitle(md != null ? md.getItem() : null);
    }

    private void setMusicTitle(MediaItem musicItem) {
        // Only touches the title bar while stat().haveView() reports the view exists.
        if (musicItem != null && stat().haveView()) {
            titlebar().center(TitleElem_title.class).setTitle(musicItem.getTitle());
        }
    }

    private void requestAlbumThumnail(int imgIndex) {
        // The album id is narrowed to int. A negative id skips the lookup and leaves the current
        // cover in place.
        final int albumId = (int) mAdapterMusicList.getAlbumId(imgIndex);

        if (albumId >= 0) {
            // The media-store query runs off the main thread, and only the ImageView update is
            // posted back through mHandler.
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

    private void setMusicThumbnail(String albumPath) {
        // A null or empty path shows the default cover; a non-empty path that is not an existing
        // file leaves the cover unchanged.
        if (albumPath == null || albumPath.isEmpty()) {
            mIvAlbumCover.setImageResource(R.drawable.music_item_default_b);
        } else {
            File f = new File(albumPath);

            if (f.isFile() && f.exists()) {
                mIvAlbumCover.setImageURI(Uri.parse(albumPath));
            }
        }

    }

    /**
     * Looks up the album's ALBUM_ART path first in the external media store, then in the internal
     * one if the first gave null or empty. Query exceptions are swallowed, so the result is "" or
     * null when neither store has art.
     */
    private String getThumartFilePath(long nAlbumid) {

        Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String strAlbumart = "";

        // method 1: find in sdcard
        try {
            Cursor curAlum = mContext.getContentResolver().query(
                    ContentUris.withAppendedId(albumUri, nAlbumid), new String[]{
                            MediaStore.Audio.Albums.ALBUM_ART
                    }, null, null, null);
            // Reads the only requested column from the first row.
            if (null != curAlum && curAlum.getCount() > 0) {
                curAlum.moveToNext();
                strAlbumart = curAlum.getString(0);
            }
            if (null != curAlum) {
                curAlum.close();
            }
        } catch (Exception e) {

        }

        // method 2: find in internal
        if (strAlbumart == null || strAlbumart.length() <= 0) {
            albumUri = MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;

            try {
                Cursor curAlum = mContext.getContentResolver().query(
                        ContentUris.withAppendedId(albumUri, nAlbumid), new String[]{
                                MediaStore.Audio.Albums.ALBUM_ART
                        }, null, null, null);
                if (null != curAlum && curAlum.getCount() > 0) {
                    curAlum.moveToNext();
                    strAlbumart = curAlum.getString(0);
                }
                if (null != curAlum) {
                    curAlum.close();
                }
            } catch (Exception e) {

            }
        }

        return strAlbumart;
    }

    /**
     * Pauses the center on an outgoing call or when the phone rings, remembering whether music was
     * playing. When the call state returns to idle it restarts the adapter's current song if it
     * was.
     */
    class PhoneStatReceiver extends BroadcastReceiver {

        boolean incomingFlag = false;
        String incoming_number = null;
        /**
         * Set when a call interrupted active playback; cleared after playback is resumed on idle.
         */
        boolean isMusicPlaying = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            MusicPlayerCenter musicPlayerCenter = MutilMediaProfile.getInstance()
                    .getMusicPlayerCenter(mContext);

            /** if call OUT */
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                /** set telephone number */
                incomingFlag = false;
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.i(TAG, "call OUT:" + phoneNumber);

                /** pause music play */
                if (musicPlayerCenter.isMusicPlaying()) {
                    isMusicPlaying = true;
                }
                // Pause is called whether or not music was playing; only the flag depends on it.
                musicPlayerCenter.pause();
            } else {
                /** call IN handling method */
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                        .TELEPHONY_SERVICE);
                // Every action other than an outgoing call is handled by the current call state
                // from TelephonyManager.
                switch (tm.getCallState()) {

                    /** CALL_STATE_RINGING */
                    case TelephonyManager.CALL_STATE_RINGING:
                        incomingFlag = true;
                        incoming_number = intent.getStringExtra("incoming_number");
                        Log.i(TAG, "RINGING :" + incoming_number);

                        /** pause music play */
                        if (musicPlayerCenter.isMusicPlaying()) {
                            isMusicPlaying = true;
                        }
                        musicPlayerCenter.pause();
                        break;

                    /** CALL_STATE_OFFHOOK */
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (incomingFlag) {
                            Log.i(TAG, "incoming ACCEPT :" + incoming_number);
                        }
                        break;

                    /** CALL_STATE_IDLE */
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (incomingFlag) {
                            Log.i(TAG, "incoming IDLE");
                        }
                        // Resumes from the adapter's current position rather than where playback
                        // paused.
                        if (isMusicPlaying) {
                            musicPlayerCenter.playMusic(mAdapterMusicList.getCurrentPlayPos());
                            isMusicPlaying = false;
                        }
                        break;
                }
            }
        }
    }

}
