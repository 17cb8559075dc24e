/*
 * Plays one video from the shared video list, either on the connected TV or locally in a
 * TVVideoView, chosen in selectPlay by whether the IDC link is established. onViewCreated runs
 * initUI (views and controller), initData (position, title, SD card listener) and selectPlay, in
 * that order. The shared VideoPlayerCenter does the playback, while this fragment wires listeners
 * into it and into the video view. It finishes the activity on completion, error, SD card change
 * or TV takeover. onPause saves TV progress or pauses local play, and onDestroy stops and destroys
 * the player center.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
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
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import com.yunos.tvhelper.ui.localprojection.video.VideoDataMgr;

public class VideoPlayFragment extends PageFragment {
  private final String TAG = LogEx.tag(this);
  private TVMKMediaController mMediaController;
  private int mCurPos;
  private TVVideoView mVideoView;
  private View mVideoViewMask;
  private TVProjectionPlayer mTvPlayer;
  private View mCoverView;

  /**
   * Posted 200 ms after local play starts, to hide the mask over the video view.
   */
  private Runnable mMaskRunnable = new Runnable() {
    @Override
    public void run() {
      mVideoViewMask.setVisibility(View.GONE);
    }
  };

  /**
   * Stops TV playback whenever the connectivity type changes to anything other than WiFi; it is
   * unregistered in onDestroy.
   */
  private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
    @Override
    public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
      if (type != ConnectivityMgr.ConnectivityType.WIFI) {
        stopTVProjection();
      }
    }
  };

  // SDCard 卸载监听
  private ListenSDCardState mListenSDCardState;
  /**
   * Any SD card change, whether removal or mount, closes the page.
   */
  ListenSDCardState.ListenSDCardStateListener mSDCardStateListener = new ListenSDCardState.ListenSDCardStateListener() {
    @Override
    public void onSdCardRemoved() {
      getActivity().finish();
    }

    @Override
    public void onSdCardMouted() {
      getActivity().finish();
    }
  };

  // Video播放结束监听
  MediaPlayer.OnCompletionListener mMediaCompletionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      // Stores 0 as the playback progress before finishing. The activity is finished only if the
      // fragment is still attached.
      MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).saveCurrentPlaybackProgress(0);
      if (getActivity() != null) {
        getActivity().finish();
      }
    }
  };


  // Video播放异常监听
  MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      if (getActivity() != null) {
        getActivity().finish();
      }
      // Returning true tells MediaPlayer the error is handled, so its completion listener is not
      // invoked afterwards.
      return true;
    }
  };

  // TVProjection 监听
  private TVPlayerObserver mTvPlayerObserver = new TVPlayerObserver() {
    @Override
    public void onOccupy() {
      getActivity().finish();
    }
  };


  public static VideoPlayFragment create(int pos) {
    VideoPlayFragment instance = new VideoPlayFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("pos", pos);
    instance.setArguments(bundle);
    return instance;
  }

  @Override
  protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
    super.onCreatePageContentView(inflater, container);
    inflater.inflate(R.layout.activity_video_preview, container);
  }

  @Override
  protected UtPublic.UtPage getUtPage() {
    return UtPublic.UtPage.LPROJ_VIDEO;
  }

  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The hardware volume keys adjust the music stream while this page is shown.
    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

    initUI(view);
    initData();
    selectPlay();
  }

  /**
   * 初始化显示的UI
   */
  private void initUI(View view) {
    titlebar()
        .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
        .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

    mCoverView = view.findViewById(R.id.video_cover_container);
    mVideoView = (TVVideoView) view.findViewById(R.id.video_videoview);
    mVideoViewMask = view.findViewById(R.id.video_view_mask);
    View controlView = view.findViewById(R.id.video_player_control);
    ProgressBar progressBar = (SeekBar) view.findViewById(R.id.player_seekbar);
    initVideoControls(controlView, progressBar);
  }

  private void initData() {
    mCurPos = getArguments().getInt("pos");
    mListenSDCardState = ListenSDCardState.getListenSDCardState(getActivity());
    mListenSDCardState.setListenSDCardStateListener(mSDCardStateListener);

    // The title is set only for an in-range index; an out-of-range pos still reaches playVideo
    // unchanged.
    if (mCurPos >= 0 && mCurPos < VideoDataMgr.getInst().getVideoList().size()) {
      MediaItem item = VideoDataMgr.getInst().getVideoList().get(mCurPos);
      titlebar().center(TitleElem_title.class).setTitle(item.getTitle());
    }
  }

  private void selectPlay() {
    if (IdcApiBu.api().idcComm().isEstablished()) {
      // For TV play, the cover is shown and the mask hidden at once. For local play, the cover is
      // hidden and the mask stays over the video view for 200 ms.
      mCoverView.setVisibility(View.VISIBLE);
      mVideoViewMask.setVisibility(View.GONE);
      playVideo(mCurPos, false);
    } else {
      mCoverView.setVisibility(View.GONE);
      mVideoViewMask.postDelayed(mMaskRunnable, 200L);
      playVideo(mCurPos, true);
    }
  }

  /**
   * 初始化video控件，navibar显示，监听等
   */
  private void initVideoControls(View controlView, ProgressBar progressBar) {
    // The same completion listener serves local playback through the video view and TV playback
    // through the player center.
    mVideoView.setOnCompletionListener(mMediaCompletionListener);
    mVideoView.setOnErrorListener(mOnErrorListener);
    // 播放状态组件布局代码层
    mMediaController = new TVMKMediaController(getActivity(), false);
    // 不隐藏状态控制栏
    mMediaController.setAlwaysShow(true);
    // 依附至UI
    mMediaController.attachControlView(controlView, progressBar, null);
    mVideoView.setMediaController(mMediaController);

    mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
    VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
    videoPlayerCenter.initVideoView(mVideoView, mTvPlayer, mMediaController);
    videoPlayerCenter.setTVPlayerCompletionListener(mMediaCompletionListener);
    videoPlayerCenter.setTVPlayerObserver(mTvPlayerObserver);
  }

  private void stopTVProjection() {
    VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
    // Only TV playback is stopped on a network change; local playback continues.
    if(videoPlayerCenter.isPlayingInTV()){
      videoPlayerCenter.stop();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    VideoPlayerCenter videoPlayerCenter = MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity());
    // TV playback keeps running while this page is paused, and only its progress is saved; local
    // playback is paused.
    if (videoPlayerCenter.isPlayingInTV()) {
      videoPlayerCenter.saveCurrentPlaybackProgress();
    } else {
      videoPlayerCenter.pause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The player center is touched only when the profile instance exists. The observer is cleared
    // before stop and destroy so a takeover event cannot reach this fragment.
    if (MutilMediaProfile.haveInstance()) {
      MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).setTVPlayerObserver(null);
      MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).stop();
      MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).destroy();
    }
    ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
    // The controller and the SD card helper are null if onViewCreated never ran, hence the checks.
    if (mMediaController != null) {
      mMediaController.removeHanderMsg();
    }
    if (mListenSDCardState != null) {
      mListenSDCardState.removeListenSDCardStateListener(mSDCardStateListener);
    }
  }

  /**
   * Always returns true, and selectPlay ignores the return value.
   */
  private boolean playVideo(int pos, boolean isLocal) {
    MutilMediaProfile.getInstance().getVideoPlayerCenter(getActivity()).play(pos, isLocal);
    return true;
  }
}
