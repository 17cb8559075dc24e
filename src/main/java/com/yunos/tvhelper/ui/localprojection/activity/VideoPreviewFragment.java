/*
 * Shows one local video, picked by its index in the shared video adapter, and plays it either on
 * the phone or, when the link to the TV is up, projected to the TV. onViewCreated sets up the
 * title bar and registers listeners for the TV link, the SD card and connectivity. It then calls
 * InitControlControls, which hands the video view and control bar to the shared VideoPlayerCenter
 * and starts playback. Completion, a playback error, any SD card event and the TV player's
 * onOccupy each close the activity, and leaving wifi stops TV playback. onPause and onDestroy
 * save, pause or tear down the player and remove the listeners.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVPlayerObserver;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVVideoView;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.VideoPlayerCenter;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import com.yunos.tvhelper.ui.localprojection.util.wifiMgr;

public class VideoPreviewFragment extends PageFragment implements View.OnClickListener {

    private final String TAG = LogEx.tag(this);

    private TVVideoView mVideoView;
    private View mCoverView;
    private View mVideoViewMask;


    /**
     * Read only by mConnectivityListener; it is true just while the connectivity listener is being
     * registered in onViewCreated.
     */
    private boolean bOnline;
    private ListenSDCardState mListenSDCardState;

    private TVMKMediaController mMediaController;
    private TVProjectionPlayer mTvPlayer;

    /**
     * Packs typeId and pos into the arguments bundle; pos is the index into the shared video
     * adapter that onViewCreated reads back.
     */
    public static VideoPreviewFragment create(int typeId, int pos) {
        VideoPreviewFragment f = new VideoPreviewFragment();

        Bundle b = new Bundle();
        b.putInt("typeId", typeId);
        b.putInt("pos", pos);
        f.setArguments(b);

        return f;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater,container);
        inflater.inflate(R.layout.activity_video_preview, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.LPROJ_VIDEO;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        // Hardware volume keys adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // mIdcListener keeps bConnected current, and checkProjectionMode reads it to choose TV or
        // local playback; it is unregistered in onDestroy.
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);

        // Requires arguments set by create(); without them getArguments() returns null.
        int videoPosition = getArguments().getInt("pos");

        mCoverView = view.findViewById(R.id.video_cover_container);
        mVideoView = (TVVideoView) view.findViewById(R.id.video_videoview);
        mVideoViewMask = view.findViewById(R.id.video_view_mask);
        View controlPanel = view.findViewById(R.id.video_player_control);
        SeekBar seekbar = (SeekBar) view.findViewById(R.id.player_seekbar);
        InitControlControls(controlPanel, seekbar, videoPosition);

        //add listen for sdcard state
        mListenSDCardState = ListenSDCardState.getListenSDCardState(getActivity());
        mListenSDCardState.setListenSDCardStateListener(mSDCardStateListener);

        //add listen net wifi
        //bOnline is true only while registering, so projection is not stopped during registration
        bOnline = true;
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        bOnline = false;
    }


    /**
     * If no node exists at the position, it calls onDestroy and returns before any controls or
     * listeners are wired. Otherwise it sets the title, attaches a controller that is always
     * shown, and gives the view, TV player and controller to VideoPlayerCenter before starting
     * playback.
     */
    private void InitControlControls(View rootView, ProgressBar seekbar, int videoPosition) {
        ContentNode nodeVideo = MutilMediaProfile.getInstance().getAdapterVideo().getContentNodeItem(videoPosition);
        if (nodeVideo == null) {
            onDestroy();
            return;
        }

        MediaItem mediaItem = nodeVideo.getItem();
        if (mediaItem != null) {
            String title = mediaItem.getTitle();
            titlebar().center(TitleElem_title.class).setTitle(title);
        }

        // The same completion listener is also given to the TV player below, so both local and TV
        // playback end the same way.
        mVideoView.setOnCompletionListener(mMediaCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        mMediaController = new TVMKMediaController(getActivity(), false);
        mMediaController.setAlwaysShow(true);
        mMediaController.attachControlView(rootView, seekbar, null);
        mMediaController.setTVBtnListeners(this);
        mMediaController.setOtherBtnListeners(this);
        mVideoView.setMediaController(mMediaController);

        mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
        VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());

        videoPlayerCenter.initVideoView(mVideoView, mTvPlayer, mMediaController);
        videoPlayerCenter.setTVPlayerCompletionListener(mMediaCompletionListener);
        videoPlayerCenter.setTVPlayerObserver(mTvPlayerObserver);

        // With bConnected true the cover stays visible and playVideo(pos, false) sends the video
        // to the TV; with it false the video plays locally and the cover is hidden.
        if (checkProjectionMode()) {
            mCoverView.setVisibility(View.VISIBLE);
            mVideoViewMask.setVisibility(View.GONE);
            playVideo(videoPosition, false);
        } else {
            playVideo(videoPosition, true);
            mCoverView.setVisibility(View.GONE);
            // The mask stays up for 200 ms after local playback is requested, then it is hidden.
            mVideoViewMask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoViewMask.setVisibility(View.GONE);
                }
            }, 200);
        }

    }
    /**
     * 网络变化时通知接口，
     */
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {

            // Any network type other than WIFI, such as mobile data, stops TV playback unless it
            // arrives during registration. stopTVProjection leaves local playback alone.
            if (type != ConnectivityMgr.ConnectivityType.WIFI &&
                    !bOnline) {
                stopTVProjection();
            }
        }

    };

    /**
     * Stays false until onEstablished fires, so until then checkProjectionMode reports false and
     * playback is local.
     */
    private boolean bConnected = false;
    private IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            bConnected = true;

            LogEx.i(TAG, "mIdcListener  onEstablished");
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr idcCommErr) {
            bConnected = false;

            LogEx.i(TAG, "mIdcListener  onDisconnected");
        }
    };

    /**
     * Reports the last state set by mIdcListener and does not query the link itself.
     */
    public boolean checkProjectionMode() {
        LogEx.i(TAG, "hit checkProjectionMode:" + bConnected);

        return bConnected;
    }

    /**
     * Stops the player center only when it is playing to the TV.
     */
    private void stopTVProjection() {
        VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
        if (videoPlayerCenter.isPlayingInTV()) {
            videoPlayerCenter.stop();
        }
    }
    /**
     * Removal and mounting are treated the same way: either one closes the host activity.
     */
    ListenSDCardState.ListenSDCardStateListener mSDCardStateListener = new ListenSDCardState.ListenSDCardStateListener() {

        @Override
        public void onSdCardRemoved() {

            Log.i(TAG, "hit onSdCardRemoved");
            getActivity().finish();

        }

        @Override
        public void onSdCardMouted() {

            Log.i(TAG, "hit onSdCardMouted");
            getActivity().finish();
        }
    };

    MediaPlayer.OnCompletionListener mMediaCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "[video] onCompletion");
            VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
            // Progress is reset to the start before the screen closes.
            videoPlayerCenter.saveCurrentPlaybackProgress(0); //reset to 0

            if (getActivity() != null) {
                getActivity().finish();
            }


        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (getActivity() != null)
                getActivity().finish();

            // Returning true reports the error as handled under the MediaPlayer.OnErrorListener
            // contract.
            return true;
        }
    };

    /**
     * Stops TV playback when the wifi address is lost (null) or reported as changed.
     */
    wifiMgr.wifiIPChangeObserver mWIFIIPChangeObserver = new wifiMgr.wifiIPChangeObserver() {
        @Override
        public void notify(String newWifiIP, boolean bIPChanged) {
            if (newWifiIP == null || bIPChanged)
                stopTVProjection();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        Log.i("VideoPreviewActivity", "in  onPause");

        // TV playback keeps running while this screen is paused, and only its progress is saved.
        // Local playback is paused instead.
        VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
        if (videoPlayerCenter.isPlayingInTV())
            videoPlayerCenter.saveCurrentPlaybackProgress();
        else
            videoPlayerCenter.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("VideoPreviewActivity", "onDestroy");
        // The player center is touched only if the profile singleton already exists. Its observer
        // is cleared first so that onOccupy no longer reaches this fragment.
        if (MutilMediaProfile.haveInstance()) {
            MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).setTVPlayerObserver(null);
            MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).stop();
            MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).destroy();
        }

        // onDestroy is also called directly from InitControlControls and playVideo, so it can run
        // before the lifecycle call as well as during it.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);

        if (mMediaController != null)
            mMediaController.removeHanderMsg();

        if (mListenSDCardState != null)
            mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
    }


    /**
     * Disables prev at index 0 and next at the last index. With 5 videos, position 4 disables next
     * and position 2 enables both; with a single video both are disabled.
     */
    void checkPrevNextButton(int position) {
        if (position == 0)
            mMediaController.setPrevButtonEnable(false);
        else
            mMediaController.setPrevButtonEnable(true);

        if (position == MutilMediaProfile.getInstance().getAdapterVideo().getCount() - 1)
            mMediaController.setNextButtonEnable(false);
        else
            mMediaController.setNextButtonEnable(true);
    }


    /**
     * The controller forwards its TV and other buttons here, but no id is matched, so every click
     * is only logged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            default:
                Log.d(TAG, "onClick do nothing , id  is not handler: "+v.toString());
                break;
        }
    }

    /**
     * Keeps the current target: it plays to the TV if the center is already playing there,
     * otherwise it plays locally.
     */
    private boolean playVideo(int vidPosition) {
        VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
        return playVideo(vidPosition, !videoPlayerCenter.isPlayingInTV());
    }

    /**
     * A position at or past the adapter count tears the screen down and returns false; with 3
     * videos, position 3 returns false without playing.
     */
    private boolean playVideo(int vidPosition, boolean isPlayLocal) {
        if (vidPosition >= MutilMediaProfile.getInstance().getAdapterVideo().getCount()) {
            onDestroy();
            return false;
        }

        VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
        videoPlayerCenter.play(vidPosition, isPlayLocal);

        return true;
    }


    /**
     * When the TV player reports onOccupy, the screen closes.
     */
    private TVPlayerObserver mTvPlayerObserver = new TVPlayerObserver() {

        @Override
        public void onOccupy() {
            getActivity().finish();
        }
    };

}
