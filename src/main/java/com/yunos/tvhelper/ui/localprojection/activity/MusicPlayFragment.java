/*
 * Shows a music track's title and album cover and drives playback of the shared music list, either
 * on the connected TV or on the phone. The mode is chosen once in initData by whether the IDC link
 * is established. The starting index arrives through the "pos" argument set by create. Later
 * indexes come from MusicPlayerCenter (prev/next clicks, track completion) or from MusicDataMgr's
 * current play position through the registered listener. Listeners and the observer are attached
 * from onViewCreated and detached in onDestroyView, where playback is also stopped and reset.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.MusicPlayerCenter;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVPlayerObserver;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.music.MusicDataMgr;
import com.yunos.tvhelper.ui.localprojection.music.MusicPlayListener;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;

public class MusicPlayFragment extends PageFragment implements View.OnClickListener {
  private TVProjectionPlayer mTvPlayer;
  private TVMKMediaController mMediaController;
  private ImageView mAlbumVeiw;
  private int mCurPos;

  /**
   * Registered in initData and unregistered in onDestroyView. On a play change it reads the
   * current position from MusicDataMgr instead of using mCurPos, so the title, cover and prev/next
   * buttons follow whatever track the data manager reports as playing. An exit event closes the
   * hosting activity.
   */
  MusicPlayListener mMusicPlayListener = new MusicPlayListener() {
    @Override
    public void onPlayChanged() {
      int curPos = MusicDataMgr.getInst().getCurPlayPos();
      updateTitleThumbnail(curPos);
      updateControlView(curPos);
    }

    @Override
    public void onPlayExited() {
      getActivity().finish();
    }
  };

  /**
   * Set on the shared player center in initMusicController and cleared in onDestroyView; when the
   * TV player is occupied, the page closes.
   */
  private TVPlayerObserver mTVPlayerObserver = new TVPlayerObserver() {
    @Override
    public void onOccupy() {
      getActivity().finish();
    }
  };

  /**
   * A null player closes the page. Otherwise the player center advances to the next track, and an
   * out-of-range result is clamped to 0. For example, a returned -1, or an index equal to the list
   * size, shows the first track's title and cover.
   */
  MediaPlayer.OnCompletionListener mMusicCompletionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      if (mediaPlayer == null) {
        getActivity().finish();
      }
      else {
        int pos = MutilMediaProfile.getInstance().getMusicPlayerCenter(getContext()).playNextMusic(true);
        if (pos < 0 || pos >= MusicDataMgr.getInst().getMusicList().size()) {
          pos = 0;
        }
        checkPrevNextButton(pos);
        updateTitleThumbnail(pos);
      }
    }
  };

  /**
   * The index is stored under "pos" in the arguments Bundle and read back in initData.
   */
  public static MusicPlayFragment create(int pos) {
    MusicPlayFragment instance = new MusicPlayFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("pos", pos);
    instance.setArguments(bundle);
    return instance;
  }

  @Override
  protected UtPublic.UtPage getUtPage() {
    return UtPublic.UtPage.LPROJ_MUSIC;
  }

  @Override
  protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
    super.onCreatePageContentView(inflater, container);

    inflater.inflate(R.layout.activity_music_preview, container);
  }

  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titlebar()
        .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
        .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

    // initUI must run before initData, because initData starts playback and sets the cover, which
    // needs mAlbumVeiw and the controller built in initUI.
    initUI(view);
    initData();
  }

  /**
   * 初始化显示的UI
   */
  private void initUI(View view) {
    // album view
    mAlbumVeiw = (ImageView) view.findViewById(R.id.music_album_cover);
    // player UI
    View controlView = view.findViewById(R.id.music_player_control);
    ProgressBar progressBar = (SeekBar) view.findViewById(R.id.player_seekbar);
    initMusicController(controlView, progressBar);
  }

  // Init music Controller
  private void initMusicController(View view, ProgressBar progressBar) {
    mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
    // 播放状态组件布局代码层
    mMediaController = new TVMKMediaController(getContext(), true);
    // 不隐藏状态控制栏
    mMediaController.setAlwaysShow(true);
    // 依附至UI
    mMediaController.attachControlView(view, progressBar, null);
    // Prev, next, TV and other buttons all route to this fragment's onClick, which only acts on
    // the prev and next ids.
    mMediaController.setPrevNextListeners(this, this);
    mMediaController.setTVBtnListeners(this);
    mMediaController.setOtherBtnListeners(this);
    // Hands the TV player and the controller to the shared MusicPlayerCenter, which then reports
    // completion and occupy events back through the listeners set here.
    MusicPlayerCenter playerCenter = MutilMediaProfile.getInstance().getMusicPlayerCenter(getActivity());
    playerCenter.setTVPlayerObserver(mTVPlayerObserver);
    playerCenter.InitMusicPlayserUI(mTvPlayer, mMediaController);
    playerCenter.setMusicOnCompletionListener(mMusicCompletionListener);

  }

  // 初始化数据
  private void initData() {
    MusicDataMgr.getInst().registerListener(mMusicPlayListener);
    mCurPos = getArguments().getInt("pos");
    // With an established IDC link the track plays with playMusic's second flag false, otherwise
    // true. Both paths fall back to index 0 when pos is outside the list.
    if (IdcApiBu.api().idcComm().isEstablished()) {
      playMusicOnRemote(mCurPos);
    } else {
      playMusicOnLocal(mCurPos);
    }
  }

  void playMusicOnRemote(int pos) {
    if (!isValidPosition(pos)) {
      pos = 0;
    }
    MutilMediaProfile.getInstance().getMusicPlayerCenter(getContext()).playMusic(pos, false, true);
    updateTitleThumbnail(pos);
  }

  private void playMusicOnLocal(int pos) {
    if (!isValidPosition(pos)) {
      pos = 0;
    }
    MutilMediaProfile.getInstance().getMusicPlayerCenter(getActivity()).playMusic(pos, true, true);
    updateTitleThumbnail(pos);
  }

  void updateTitleThumbnail(int pos) {
    setTitle(pos);
    setThumbnail(pos);
  }

  /**
   * Disables prev on the first track and next on the last. For a one-item list (size 1, pos 0)
   * both buttons are disabled.
   */
  void updateControlView(int pos) {
    if (pos == 0) {
      mMediaController.setPrevButtonEnable(false);
    } else {
      mMediaController.setPrevButtonEnable(true);
    }
    if (pos == MusicDataMgr.getInst().getMusicList().size() - 1) {
      mMediaController.setNextButtonEnable(false);
    } else {
      mMediaController.setNextButtonEnable(true);
    }
  }

  private void setTitle(int pos) {
    String title = null;
    if (isValidPosition(pos)) {
      MediaItem item = MusicDataMgr.getInst().getMusicList().get(pos);
      title = item.getTitle();
    }
    // The title is set only when the position yields a non-empty title and stat().haveView() is
    // true, so the titlebar is left alone otherwise.
    if (StrUtil.isValidStr(title) && stat().haveView()) {
      titlebar().center(TitleElem_title.class).setTitle(title);
    }
  }

  private void setThumbnail(int pos) {
    if (!isValidPosition(pos)) return;
    MediaItem item = MusicDataMgr.getInst().getMusicList().get(pos);
    // Looks up the cover by the item's album id. With no valid picture path, the default drawable
    // is shown so the previous track's cover does not remain.
    String thumb = MusicDataMgr.getInst().getMusicAlbumPic(item.getAlbumId());
    if (StrUtil.isValidStr(thumb)) {
      Glide.with(getContext()).load(thumb).dontAnimate().into(mAlbumVeiw);
    }else {
      mAlbumVeiw.setImageResource(R.drawable.music_item_default_b);
    }
  }

  /**
   * The valid range is 0 to size-1 inclusive; with an empty list, every position is invalid.
   */
  public boolean isValidPosition(int pos) {
    if (pos < 0 || pos > MusicDataMgr.getInst().getMusicList().size() - 1) {
      return false;
    }
    return true;
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Undoes what initData and initMusicController attached: the data listener is removed,
    // playback is stopped and reset, and the completion listener and TV observer on the shared
    // player center are cleared so they no longer call into this fragment.
    MusicPlayerCenter musicPlayerCenter = MutilMediaProfile.getInstance().getMusicPlayerCenter(getActivity());
    MusicDataMgr.getInst().unregisterListener(mMusicPlayListener);
    stopMusicService();
    musicPlayerCenter.setMusicOnCompletionListener(null);
    musicPlayerCenter.setTVPlayerObserver(null);
  }

  void stopMusicService() {
    MusicPlayerCenter playerCenter = MutilMediaProfile.getInstance().getMusicPlayerCenter(getContext());
    playerCenter.stop();
    playerCenter.reset();
  }

  @Override
  public void onClick(View v) {
    // Prev and next both go through playNextMusic, where true means forward. The returned index is
    // clamped to 0 the same way as in the completion listener.
    if (v.getId() == R.id.prev || v.getId() == R.id.next) {
      int pos = MutilMediaProfile.getInstance().getMusicPlayerCenter(getActivity())
          .playNextMusic(v.getId() == R.id.next);
      if (pos < 0 || pos >= MusicDataMgr.getInst().getMusicList().size()) {
        pos = 0;
      }
      updateTitleThumbnail(pos);
      checkPrevNextButton(pos);
    }
  }

  private void checkPrevNextButton(int pos) {
    if (pos == 0) {
      mMediaController.setPrevButtonEnable(false);
    }else {
      mMediaController.setPrevButtonEnable(true);
    }
    if (pos == MusicDataMgr.getInst().getMusicList().size() - 1) {
      mMediaController.setNextButtonEnable(false);
    } else {
      mMediaController.setNextButtonEnable(true);
    }
  }
}
