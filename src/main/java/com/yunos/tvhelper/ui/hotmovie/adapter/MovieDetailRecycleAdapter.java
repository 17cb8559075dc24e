/*
 * Drives a movie detail page as one vertical list whose rows are a cover image, an introduction,
 * an optional bullet-comment bar, an episode strip, a cast strip, comments and recommendations,
 * and lets the user push the chosen episode to a connected TV. getItemCount rebuilds the
 * position-to-row-type map that getItemViewType and onCreateViewHolder then read, so rows appear
 * only when their data is present. Several holder constructors save their views into adapter
 * fields (the push button text, the bullet-comment views, the episode adapter), and later
 * callbacks act on those shared references. A push goes from handlePrePushTV to either the device
 * picker or an account permission check, then to sendMsgToPlayer, while mProjectionListener
 * updates the button text and the selected episode from what the TV reports. freeAdapter detaches
 * that listener when the page no longer needs it.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.view.MySwitch;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuLocation;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuModel;
import com.yunos.tvhelper.ui.hotmovie.data.BenefitComponent;
import com.yunos.tvhelper.ui.hotmovie.data.BenefitComponentActionParams;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;
import com.yunos.tvhelper.ui.hotmovie.data.DoubanCommentDO;
import com.yunos.tvhelper.ui.hotmovie.data.OnPlayerDO;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;
import com.yunos.tvhelper.ui.hotmovie.popup.CommentPopup;
import com.yunos.tvhelper.ui.hotmovie.popup.EpisodePopup;
import com.yunos.tvhelper.ui.hotmovie.projectionBiz.AccountPermissonMgr;
import com.yunos.tvhelper.ui.hotmovie.projectionBiz.HotMovieProjectionBiz;
import com.yunos.tvhelper.ui.hotmovie.projectionBiz.ProjectionListener;
import com.yunos.tvhelper.ui.hotmovie.util.MyLinearLayoutManager;
import com.yunos.tvhelper.ui.hotmovie.util.ResolutionManager;
import com.yunos.tvhelper.ui.hotmovie.util.SpacingItemDecoration;
import com.yunos.tvhelper.ui.hotmovie.util.UserPlayLogManager;
import com.yunos.tvhelper.ui.hotmovie.util.YkBiz;
import com.yunos.tvhelper.ui.hotmovie.view.AccountDlg;
import com.yunos.tvhelper.ui.hotmovie.view.CommentsView;
import com.yunos.tvhelper.ui.hotmovie.view.MovieGuessLikeView;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class MovieDetailRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = LogEx.tag(this);
    private Context mCtx;
    private LayoutInflater mInflater;
    private MtopYoukuGetVideoDetailResp mProgramInfo;
    /**
     * Maps each list position to the ordinal of its ViewHolderType; it is cleared and refilled on
     * every getItemCount call and is empty before the first one.
     */
    private HashMap<Integer, Integer> mViewHoldMap = new HashMap<>();
    private boolean mDanmakuEnable;
    private boolean mDanmakuOn;
    /**
     * The bullet-comment container, message icon and switch are stored by the DanmakuViewHolder
     * constructor and stay null until that row has been created.
     */
    private View mDanmakuContainerView;
    private ImageView mMsgView;
    private MySwitch mDanmakuSwitcher;
    /**
     * Shared with the introduction row's push button label; its text doubles as the push state
     * (idle, preparing, playing) that the click handler and the projection callbacks test.
     */
    private TextView mPushTvTextView = null;
    private List<DoubanCommentDO> mCommentList;
    private SequenceAdapter mSequenceAdapter;
    private SequenceAdapter.SelectListener mForDetailSelector;
    /**
     * An explicit sequence set by setCurrentSequence; when it is valid, getLastSequenceIndex
     * prefers it over the stored play history.
     */
    private String mLastSequence;
    /**
     * The episode last chosen through the select listener or reported playing on the TV. The
     * account permission request and getCurrentVid read this, not the inline adapter's selection.
     * It stays 0 until a selection is made.
     */
    private int mSequenceIndex;
    private DanmakuModel.DanmakuListener mDanmuListener;
    private View.OnClickListener mDanmakuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击情况需要进行统计
            Properties properties = new Properties();
            properties.put("name", "access");
            SupportApiBu.api().ut().ctrlClicked("Click_Bulletscreen_Show_Btn", properties);

            handleDanmaku();
        }
    };
    private CompoundButton.OnCheckedChangeListener mOnCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogEx.d(TAG, "mOnCheckedChanged isChecked:" + isChecked);
            // The switch's tag is the message icon, set in the DanmakuViewHolder constructor, so
            // the icon shows while the switch is on and becomes INVISIBLE, keeping its space,
            // while it is off.
            ImageView imageView = (ImageView) buttonView.getTag();
            String string;
            Properties properties = new Properties();
            if (isChecked) {
                imageView.setVisibility(View.VISIBLE);
                string = "open";
            } else {
                imageView.setVisibility(View.INVISIBLE);
                string = "close";
            }

            properties.put("name", string);
            if(mProgramInfo.show != null && mProgramInfo.show.showId != null) {
                properties.put("video_id", mProgramInfo.show.showId);
            }
            if(mProgramInfo.show != null && mProgramInfo.show.showName != null) {
                properties.put("video_name", mProgramInfo.show.showName);
            }
            SupportApiBu.api().ut().ctrlClicked("Click_Bulletscreen_Show_Btn", properties);
            if(ImmersiveApiBu.api().isImsvAvailable()) {
                LogEx.d(TAG, "isDanmakuToggleOn:" + ImmersiveApiBu.api().imsv().isDanmakuToggleOn());
                LogEx.d(TAG, "isChecked:" + isChecked);
                // The toggle request goes out only when the TV's reported toggle state differs
                // from the switch, so a switch change that already matches the TV sends nothing.
                if(ImmersiveApiBu.api().imsv().isDanmakuToggleOn() != isChecked) {
                    LogEx.d(TAG, "sendDanmakuToggleReq :" + isChecked);
                    ImmersiveApiBu.api().imsv().sendDanmakuToggleReq(isChecked);
                }
            }


        }
    };
    /**
     * Row kinds; each ordinal is the view type that getItemViewType returns and onCreateViewHolder
     * switches on.
     */
    public enum ViewHolderType {
        COVER,
        INTRODUCTION,
        DANMAKU,
        SEQUENCE,
        ARTIST,
        COMMENT,
        RECOMMEND
    }

    private ProjectionListener mProjectionListener = new ProjectionListener() {
        @Override
        public void onPlayer(String jsonStr) {
            // Parses the TV's player report; malformed JSON ends the callback without touching the
            // UI, the success event or the play log.
            OnPlayerDO playerDo = null;
            try {
                playerDo = JSON.parseObject(jsonStr, OnPlayerDO.class);
            } catch (JSONException e) {
                return;
            }

            //程序有播放，或者是其他程序在播放，则不显示投屏中，将按钮状态显示为推送电视
            String btnShow = mCtx.getString(R.string.hm_movie_push_tv);
            // The button shows the playing label only when the TV plays this same program and
            // reports result 1; otherwise it falls back to the idle push label.
            if(playerDo.programId.equals(mProgramInfo.show.extShowId)) {
                if(playerDo.result == 1) {
                    btnShow = mCtx.getString(R.string.hm_movie_push_is_playing);
                }
            }
            //投屏成功打点
            Properties properties = new Properties();
            properties.setProperty("class", "online");
            properties.setProperty("video_id", mProgramInfo.show.showId);
            properties.setProperty("video_name", mProgramInfo.show.showName);
            properties.setProperty("definition", "0");
            SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_PROJECTION, properties);
            if(mPushTvTextView != null) {
                mPushTvTextView.setText(btnShow);
            }
            uploadPlayLog(playerDo);

        }

        public void onExitPlaying() {
            //退出播放器，如果是正在初始推送状态，则不显示
            if ((mPushTvTextView != null) && !mPushTvTextView.getText().equals(mCtx.getString(R.string.hm_movie_push_prepare))) {
                String show = mCtx.getString(R.string.hm_movie_push_tv);
                mPushTvTextView.setText(show);
            }
        }

        public void onNewPlayInfo(String programId, String sequence) {

            // Syncs the episode selection with what the TV reports, but only for this program and
            // only once the episode strip exists.
            if (mSequenceAdapter != null && sequence != null) {
                //节目ID一致的情况下才更新
                if(mProgramInfo.show.extShowId != null && mProgramInfo.show.extShowId.equals(programId)) {
                    int current = mSequenceAdapter.getCurrentSelect();
                    int tvIndex = 0;
                    // The loop keeps the last matching index; with no match tvIndex stays 0. For
                    // example, list sequences "1","2","3" and reported "3" give tvIndex 2, and
                    // with the strip on 0 both the strip and any open episode popup move to 2.
                    for (int i = 0; i < mProgramInfo.mSeqList.size(); i++) {
                        DetailVideoSeqDO detail = mProgramInfo.mSeqList.get(i);
                        if (detail.sequence.equals(sequence)) {
                            tvIndex = i;
                        }

                    }
                    LogEx.i(TAG, "clientSelect:" + current + " tvPlayIndex:" + tvIndex);
                    // mSequenceIndex follows the TV even when the inline strip already matches, so
                    // later permission requests use the episode actually playing.
                    mSequenceIndex = tvIndex;
                    if (tvIndex != current) {
                        mSequenceAdapter.setCurrentSelect(tvIndex);
                        if(mEpisodePopup != null) {
                            mEpisodePopup.setCurrentSelect(tvIndex);
                        }
                    }

                    UserPlayLogManager.saveLastPlaySequence(programId, sequence);

                }
            }

        }

        // Called with the program the TV is playing; the button switches to the playing label for
        // a match and back to the idle label for any other program, and does nothing when either
        // id is null.
        public void onProgramId(String programId) {
            //电视播放的正是客户端播放的programId，则显示已播放中的按钮
            if(mProgramInfo.show != null && mProgramInfo.show.extShowId != null && programId != null) {
                String btnShow;
                if (mProgramInfo.show.extShowId.equals(programId)) {
                    btnShow = mCtx.getString(R.string.hm_movie_push_is_playing);
                } else {
                    btnShow = mCtx.getString(R.string.hm_movie_push_tv);
                }

                if(mPushTvTextView != null) {
                    mPushTvTextView.setText(btnShow);
                }
            }
        }

        @Override
        public void onError(int error) {
            // Error code 1 adds a short toast before the button returns to the idle label.
            if (error == 1) {
                Toast.makeText(mCtx, mCtx.getString(R.string.yingshi_low_version), Toast.LENGTH_SHORT).show();
            }

            mPushTvTextView.setText(mCtx.getString(R.string.hm_movie_push_tv));
        }
    };

    /**
     * danmakuModel must not be null, since its enable flag, on flag and listener are copied here.
     * The projection listener is attached only when the projection instance already exists;
     * sendMsgToPlayer attaches it again before each push.
     */
    public MovieDetailRecycleAdapter(Context ctx, MtopYoukuGetVideoDetailResp programInfo, DanmakuModel danmakuModel) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
        mProgramInfo = programInfo;
        mDanmakuEnable = danmakuModel.mIsEnable;
        mDanmakuOn = danmakuModel.mIsOn;
        mDanmuListener = danmakuModel.mLisener;

        if (HotMovieProjectionBiz.haveInst()) {
            HotMovieProjectionBiz.getInst().setListener(mProjectionListener);
        }
    }

    /**
     * The refresh is skipped before the first getItemCount, when the map is still empty;
     * afterwards the map always holds at least the cover and introduction rows, so size above 1
     * means the list has been laid out.
     */
    public void setCommentList(List<DoubanCommentDO> list) {
        mCommentList = list;
        //设置评论区的数据
        if (mViewHoldMap.size() > 1) {
            notifyDataSetChanged();
        }
    }

    public void setSeqSlectorLitener(SequenceAdapter.SelectListener listener) {
        mForDetailSelector = listener;
    }

    public void setCurrentSequence(String sequence) {
        mLastSequence = sequence;
    }

    /**
     * Converts the top-left corner of the container, the message icon and the switch into
     * coordinates relative to the activity's content view and adds each view's size. For example,
     * a container at (0, 480) sized 1080 by 120 gives the rect 0, 480, 1080, 600. The
     * bullet-comment row must already exist and mCtx must be a BaseActivity.
     */
    public DanmakuLocation getDanmuLocation() {
        DanmakuLocation location = new DanmakuLocation();
        Point containerPoint = ViewUtil.convertViewCoordinate_up(new Point(0, 0),
                mDanmakuContainerView, (ViewGroup) ((BaseActivity)mCtx).getWindow().findViewById(android.R.id.content));
        location.mContainerRect.left = containerPoint.x;
        location.mContainerRect.right = containerPoint.x + mDanmakuContainerView.getWidth();
        location.mContainerRect.top = containerPoint.y;
        location.mContainerRect.bottom = containerPoint.y + mDanmakuContainerView.getHeight();

        Point msgPoint = ViewUtil.convertViewCoordinate_up(new Point(0, 0),
                mMsgView, (ViewGroup) ((BaseActivity)mCtx).getWindow().findViewById(android.R.id.content));
        location.mMsgRect.left = msgPoint.x;
        location.mMsgRect.right = msgPoint.x + mMsgView.getWidth();
        location.mMsgRect.top = msgPoint.y;
        location.mMsgRect.bottom = msgPoint.y + mMsgView.getHeight();

        Point switcherPoint = ViewUtil.convertViewCoordinate_up(new Point(0, 0),
                mDanmakuSwitcher, (ViewGroup) ((BaseActivity) mCtx).getWindow().findViewById(android.R.id.content));
        location.mSwitcherRect.left = switcherPoint.x;
        location.mSwitcherRect.right = switcherPoint.x + mDanmakuSwitcher.getWidth();
        location.mSwitcherRect.top = switcherPoint.y;
        location.mSwitcherRect.bottom = switcherPoint.y + mDanmakuSwitcher.getHeight();

        return location;
    }

    /**
     * Rebuilds the whole list only when the flag actually changes, because adding or removing the
     * bullet-comment row shifts every later position.
     */
    public void enableDanmaku(boolean enable) {
        if (mDanmakuEnable != enable) {
            mDanmakuEnable = enable;
            //简单粗暴一点
            notifyDataSetChanged();
        }
    }

    /**
     * Setting the switch runs mOnCheckedChanged, so the icon visibility, the click report and any
     * toggle request follow; nothing happens while the row is not created.
     */
    public void DanmakuToggle(boolean on) {
        if (mDanmakuSwitcher != null) {
            mDanmakuSwitcher.setChecked(on);
        }
    }

    public void switchDanmaku() {
        if (mDanmakuSwitcher == null) {
            return;
        }

        mDanmakuSwitcher.setChecked(!mDanmakuSwitcher.isChecked());
    }

    /**
     * The introduction row is always at position 1, which equals INTRODUCTION's ordinal, so this
     * refreshes that row's push button visibility.
     */
    public void notifyDevAbilityChange() {
        notifyItemChanged(ViewHolderType.INTRODUCTION.ordinal());
    }

    @Override
    public int getItemCount() {
        // Cover and introduction always take positions 0 and 1; each optional row takes the next
        // free position in the fixed order danmaku, sequence, artist, comment, recommend. For
        // example, with bullet comments disabled, 5 episodes, no cast, 3 comments and no
        // recommendations, the map becomes 0 cover, 1 introduction, 2 sequence, 3 comment, and the
        // count is 4.
        int count = 0;
        mViewHoldMap.clear();
        mViewHoldMap.put(0, ViewHolderType.COVER.ordinal());
        count++;
        mViewHoldMap.put(1, ViewHolderType.INTRODUCTION.ordinal());
        count++;
        if (mDanmakuEnable) {
            mViewHoldMap.put(2, ViewHolderType.DANMAKU.ordinal());
            count++;
        }

        // The episode strip needs more than one episode; a single-episode program has no strip.
        if (mProgramInfo.mSeqList != null && mProgramInfo.mSeqList.size() > 1) {
            mViewHoldMap.put(count, ViewHolderType.SEQUENCE.ordinal());
            count++;
        }

        if (mProgramInfo.artist != null && mProgramInfo.artist.size() > 0) {
            mViewHoldMap.put(count, ViewHolderType.ARTIST.ordinal());
            count++;
        }

        if (mCommentList != null && mCommentList.size() > 0) {
            mViewHoldMap.put(count, ViewHolderType.COMMENT.ordinal());
            count++;
        }

        if (mProgramInfo.recommend != null && mProgramInfo.recommend.size() > 0) {
            mViewHoldMap.put(count, ViewHolderType.RECOMMEND.ordinal());
            count++;
        }


        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the cover, bullet-comment and introduction rows are bound here; the other row types
        // fill their content once, in their constructors.
        if (holder instanceof CoverViewHolder) {
            CoverViewHolder coverHolder = (CoverViewHolder) holder;
            if (mProgramInfo != null && mProgramInfo.show != null && mProgramInfo.show.showThumbUrl != null) {
                Glide.with(mCtx).load(mProgramInfo.show.showThumbUrl).centerCrop().into(coverHolder.mCoverPicView);
            }
        } else if (holder instanceof DanmakuViewHolder) {
            // Each bind of the bullet-comment row notifies the listener so it can show its guide.
            mDanmuListener.onDanmakuGuideShow();
        } else if (holder instanceof IntroductionViewHolder) {
            IntroductionViewHolder introHolder = (IntroductionViewHolder) holder;
            if (mProgramInfo.show != null) {
                introHolder.mNameView.setText(mProgramInfo.show.showName);
                introHolder.mDescView.setText(mProgramInfo.show.showDesc);
            }

            //时间投屏区域
            if (DevAbility.getInst().hasAbility("online_proj")) {
                introHolder.mPushTVView.setVisibility(View.VISIBLE);
                introHolder.mPushTVView.setOnClickListener(mOnClickListener);
            } else {
                introHolder.mPushTVView.setVisibility(View.GONE);
            }
            if(mProgramInfo.show != null && StrUtil.isValidStr(mProgramInfo.show.score)) {
                introHolder.mScoreContainer.setVisibility(View.VISIBLE);
                introHolder.mScoreView.setText(mProgramInfo.show.score);
            }

            final ImageView arrowView = introHolder.mArrowView;
            final TextView descTextView = introHolder.mDescView;
            // The line count is known only after layout, so the check is posted. The arrow shows
            // when the description exceeds 3 lines, matching the collapsed limit in handleDesMore,
            // and below API 16 it is always shown.
            introHolder.mDescView.post(new Runnable() {
                @Override
                public void run() {
                    if(Build.VERSION.SDK_INT < 16) {
                        arrowView.setVisibility(View.VISIBLE);
                    } else if(descTextView.getLineCount() > 3) {
                        arrowView.setVisibility(View.VISIBLE);
                    } else {
                        arrowView.setVisibility(View.GONE);
                    }
                }
            });

            // Restores the playing label when the projection instance already reports this
            // program, for example after the row is recreated.
            if(HotMovieProjectionBiz.haveInst()) {
                String playProgramId = HotMovieProjectionBiz.getInst().getPlayProgramId();
                if (mProgramInfo != null && mProgramInfo.show != null && mProgramInfo.show.extShowId != null) {
                    if (playProgramId != null && playProgramId.equals(mProgramInfo.show.extShowId)) {
                        introHolder.mOptTvText.setText(mCtx.getString(R.string.hm_movie_push_is_playing));
                    } else {
                        introHolder.mOptTvText.setText(mCtx.getString(R.string.hm_movie_push_tv));
                    }
                }
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A push starts only while the button shows the idle label, so taps during preparing
            // or playing are ignored.
            if (id == R.id.ll_push_tv) {
                if (mPushTvTextView.getText().toString().equals(mCtx.getString(R.string.hm_movie_push_tv))) {
                    handlePrePushTV(ResolutionManager.getInst().getLastResolution());
                }
            } else if (id == R.id.ll_movie_desc_more_container){
                handleDesMore(v);
            } else if (id == R.id.movie_detail_sequence_more){
                handleMoreSequence();
            } else if (id == R.id.open_youku){
                handleOpenYouku();
            }
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Relies on the map built by the latest getItemCount; a position missing from the map
        // would fail the unboxing.
        return mViewHoldMap.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (ViewHolderType.COVER.ordinal() == viewType) {
            View cover = mInflater.inflate(R.layout.movie_detail_cover, parent, false);
            holder = new CoverViewHolder(cover);
        } else if (ViewHolderType.INTRODUCTION.ordinal() == viewType) {
            View introduction = mInflater.inflate(R.layout.movie_detail_introduction, parent, false);
            holder = new IntroductionViewHolder(introduction);
        } else if (ViewHolderType.DANMAKU.ordinal() == viewType) {
            View danmaku = mInflater.inflate(R.layout.movie_detail_barrage, parent, false);
            holder = new DanmakuViewHolder(danmaku);
        } else if (ViewHolderType.SEQUENCE.ordinal() == viewType) {
            View sequence = mInflater.inflate(R.layout.movie_detail_sequence, parent, false);
            holder = new SequenceViewHolder(sequence);
        } else if (ViewHolderType.ARTIST.ordinal() == viewType) {
            View artist = mInflater.inflate(R.layout.movie_detail_actor, parent, false);
            holder = new ActorViewHolder(artist);
        } else if (ViewHolderType.COMMENT.ordinal() == viewType) {
            // Unlike the other rows, the comment layout is inflated without a parent, so its root
            // layout parameters are not resolved against the list.
            View comment = mInflater.inflate(R.layout.layout_movie_comment_view, null);
            holder = new CommentViewHolder(comment);
        } else if (ViewHolderType.RECOMMEND.ordinal() == viewType) {
            View recommend = mInflater.inflate(R.layout.movie_detail_recommmend, parent, false);
            holder = new RecommendViewHolder(recommend);
        }

        return holder;
    }

    /**
     * Returns the index of the first episode whose sequence equals mLastSequence or, when that is
     * not valid, the sequence stored in the play history for this program. It returns 0 when
     * neither is valid or no episode matches.
     */
    public int getLastSequenceIndex() {
        String sequence;
        if(StrUtil.isValidStr(mLastSequence)) {
            sequence = mLastSequence;
        } else {
            sequence = UserPlayLogManager.getLastPlaySequence(mProgramInfo.show.extShowId);
        }
        if(StrUtil.isValidStr(sequence)) {
            for (int i = 0; i < mProgramInfo.mSeqList.size(); i++) {
                if (TextUtils.equals(mProgramInfo.mSeqList.get(i).sequence, sequence)) {
                    return i;
                }
            }
        }

        return 0;
    }
    private void handleDanmaku() {
        if(mDanmuListener != null) {
            mDanmuListener.onAction();
        }
    }
    /**
     * val is the source code compared with the parsed show.from in the introduction row; a value
     * of 7 shows the content-source label.
     */
    public enum MovieFrom {
        HUASHU(0),
        YOUKU(7);

        private int val;

        MovieFrom(int val) {
            this.val = val;
        }
    };
    public class CoverViewHolder extends RecyclerView.ViewHolder {
        public ImageView mCoverPicView;
        public ImageView mBtnTrailerPlay;
        public LinearLayout mTrailerPlayView;

        public CoverViewHolder(View v) {
            super(v);
            mCoverPicView = (ImageView) v.findViewById(R.id.iv_movie_cover_bg);
        }
    }


    /**
     * Expanded state of the description, shared by the whole adapter rather than kept per row.
     */
    public enum TextState {
        SHRNK,
        SPREAD
    };
    private TextState mTextState = TextState.SHRNK;
    public class IntroductionViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameView;
        public TextView mDescView;
        public LinearLayout mDescMore;
        public ImageView mArrowView;

        public LinearLayout mScoreContainer;
        public TextView mScoreView;
        public LinearLayout mPushTVView;
        public TextView mOptTvText;
        public LinearLayout mOpenYoukuView;

        public IntroductionViewHolder(View v) {
            super(v);
            mNameView = (TextView) v.findViewById(R.id.tv_movie_name);
            mScoreContainer = (LinearLayout) v.findViewById(R.id.dou_ban_container);
            mScoreView = (TextView) v.findViewById(R.id.tv_douban_score_value);
            mDescView = (TextView) v.findViewById(R.id.tv_movie_desc);
            mDescMore = (LinearLayout) v.findViewById(R.id.ll_movie_desc_more_container);
            mArrowView = (ImageView) v.findViewById(R.id.iv_movie_desc_more);
            mDescMore.setOnClickListener(mOnClickListener);
            mOpenYoukuView = (LinearLayout) v.findViewById(R.id.open_youku);
            mOpenYoukuView.setOnClickListener(mOnClickListener);
            mOptTvText = (TextView) v.findViewById(R.id.tv_opt_tv_text);
            // Stores the push button label for the projection callbacks, so they update whichever
            // introduction row was created last.
            mPushTvTextView = mOptTvText;
            mPushTVView = (LinearLayout) v.findViewById(R.id.ll_push_tv);
            if (DevAbility.getInst().hasAbility("online_proj")) {
                mPushTVView.setVisibility(View.VISIBLE);
                mPushTVView.setOnClickListener(mOnClickListener);
                mOpenYoukuView.setVisibility(View.VISIBLE);
            } else {
                mPushTVView.setVisibility(View.GONE);
                mOpenYoukuView.setVisibility(View.GONE);
            }
            // The open-video button uses the episode at mSequenceIndex, which is 0 while nothing
            // has been selected, and is hidden when its vid is missing or shorter than 12
            // characters.
            String vid = getCurrentVid();
            if(!StrUtil.isValidStr(vid) || (vid.length() < 12)) { //只有长vid才能点
                mOpenYoukuView.setVisibility(View.GONE);
            }
            int from = 0;
            View contentFromYoukuView = v.findViewById(R.id.content_from_youku);
            if(mProgramInfo.show != null && mProgramInfo.show.from != null) {
                from = Integer.parseInt(mProgramInfo.show.from);
            }
            if(from == MovieFrom.YOUKU.val) {
                contentFromYoukuView.setVisibility(View.VISIBLE);
            } else {
                contentFromYoukuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * v is the clicked container, so the arrow and description must be inside it. Expanding allows
     * 30 lines and collapsing returns to 3, and on API 16 and above the state flips with the arrow
     * image. Below API 16 the line limit stays unchanged while the icon and state still flip.
     */
    private void handleDesMore(View v) {
        ImageView imageView = (ImageView)v.findViewById(R.id.iv_movie_desc_more);
        TextView textView = (TextView)v.findViewById(R.id.tv_movie_desc);
        if(mTextState == TextState.SHRNK) {
            if(Build.VERSION.SDK_INT >= 16) {
                textView.setMaxLines(30);
            }
            imageView.setImageResource(R.drawable.movie_detail_text_up);
            mTextState = TextState.SPREAD;
        } else {
            if(Build.VERSION.SDK_INT >= 16) {
                textView.setMaxLines(3);
            }
            mTextState = TextState.SHRNK;
            imageView.setImageResource(R.drawable.movie_detail_text_down);
        }
    }


    public class DanmakuViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvShow;
        public MySwitch mSwitcher;
        public ImageView mIvStart;

        public DanmakuViewHolder(View v) {
            super(v);
            // The row's root view is the container that getDanmuLocation measures.
            mDanmakuContainerView = v;
            mTvShow = (TextView) v.findViewById(R.id.tv_barrage_show);
            mSwitcher = (MySwitch) v.findViewById(R.id.barrage_switch);
            mIvStart = (ImageView) v.findViewById(R.id.iv_barrage_msg);
            mMsgView = mIvStart;

            // The listener is attached before setChecked, so restoring an on state runs
            // mOnCheckedChanged like a user toggle.
            mIvStart.setOnClickListener(mDanmakuListener);
            mSwitcher.setOnCheckedChangeListener(mOnCheckedChanged);
            mDanmakuSwitcher = mSwitcher;
            mSwitcher.setTag(mIvStart);
            mSwitcher.setChecked(mDanmakuOn);
        }
    }

    public class ActorViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView mActorRecycleView;

        public ActorViewHolder(View v) {
            super(v);
            mActorRecycleView = (RecyclerView) v.findViewById(R.id.movie_detail_actor_recylerView);
            mActorRecycleView.setNestedScrollingEnabled(false);
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mCtx);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ActorListAdapter adapter = new ActorListAdapter(mCtx, mProgramInfo);
            mActorRecycleView.setAdapter(adapter);
            mActorRecycleView.setLayoutManager(layoutManager);
            SpacingItemDecoration decoration = new SpacingItemDecoration(mCtx.getResources().getDimensionPixelOffset(R.dimen.actor_padding_width));
            mActorRecycleView.addItemDecoration(decoration);
        }
    }

    public class SequenceViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerView;
        public TextView mCountView;
        public View mMoreView;

        public SequenceViewHolder(View v) {
            super(v);
            mCountView = (TextView) v.findViewById(R.id.sequence_count);
            mMoreView= v.findViewById(R.id.movie_detail_sequence_more);
            mMoreView.setOnClickListener(mOnClickListener);
            String showStr = mCtx.getString(R.string.sequence_total) + mProgramInfo.mSeqList.size() + mCtx.getString(R.string.sequence_part);
            mCountView.setText(showStr);
            DetailVideoSeqDO seqDO = mProgramInfo.mSeqList.get(0);
            int count = mProgramInfo.mSeqList.size();
            // Decides whether the "more" link is needed, hiding it as INVISIBLE so the layout
            // keeps its space. Short sequences hide it below 7 episodes (5 episodes "1" to "5"
            // hide it). For sequences of 8 or more characters it is hidden below 3 episodes when
            // the first title has more than one character, and below 4 otherwise.
            if(count < 7 && seqDO.sequence.length() < 8) {
                mMoreView.setVisibility(View.INVISIBLE);
            } else if(count < 3 && seqDO.sequence.length() >=8 && seqDO.title.length() > 1) {
                mMoreView.setVisibility(View.INVISIBLE);
            } else if(count < 4 && seqDO.sequence.length() >=8) {
                mMoreView.setVisibility(View.INVISIBLE);
            }

            mRecyclerView = (RecyclerView) v.findViewById(R.id.movie_detail_sequence_recylerView);
            mRecyclerView.setNestedScrollingEnabled(false);
            int padding = mCtx.getResources().getDimensionPixelOffset(R.dimen.padding_m);
            // This strip adapter is shared with onNewPlayInfo, the popup and the push code, and it
            // starts on the remembered episode, which the list is also scrolled to.
            mSequenceAdapter = new SequenceAdapter(mCtx, mProgramInfo, padding);
            int lastSequenceIndex = getLastSequenceIndex();
            mSequenceAdapter.setCurrentSelect(lastSequenceIndex);
            mSequenceAdapter.setSelectListener(mSequenceSelectListener);
            SpacingItemDecoration decoration = new SpacingItemDecoration(padding);
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mCtx);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setAdapter(mSequenceAdapter);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(decoration);
            layoutManager.scrollToPosition(lastSequenceIndex);
        }
    }
    /**
     * Clears the projection listener and turns projection off; until this runs, the projection
     * instance keeps a listener that refers to this adapter.
     */
    public void freeAdapter() {
        if (HotMovieProjectionBiz.haveInst()) {
            HotMovieProjectionBiz.getInst().setListener(null);
            HotMovieProjectionBiz.getInst().setNeedProjection(false);
        }
    }

    /**
     * Records this program with the file and sequence ids from the TV report into the local play
     * log.
     */
    private void uploadPlayLog(OnPlayerDO playerDo) {
        UserProgramDO program = new UserProgramDO();
        program.showId = mProgramInfo.show.extShowId;
        program.extVideoStrId = playerDo.fileId;
        program.name = mProgramInfo.show.showName;
        program.fileName = playerDo.sequenceId;
        program.program.picUrl = mProgramInfo.show.showVthumbUrl;
        UserPlayLogManager.savePlayLogItem(program);
    }

    /**
     * Shared by the inline strip and the episode popup. The outside selector is told first, then
     * the strip follows the choice, mSequenceIndex records it, the push starts at once with the
     * last used resolution, and the sequence is saved as the last one played.
     */
    private SequenceAdapter.SelectListener mSequenceSelectListener = new SequenceAdapter.SelectListener() {
        @Override
        public void onSelect(int index) {
            if(mForDetailSelector != null) {
                mForDetailSelector.onSelect(index);
            }
            if (mSequenceAdapter != null && mSequenceAdapter.getCurrentSelect() != index) {
                mSequenceAdapter.setCurrentSelect(index);
            }
            mSequenceIndex = index;
            String resolution = ResolutionManager.getInst().getLastResolution();
            handlePrePushTV(resolution);
            UserPlayLogManager.saveLastPlaySequence(mProgramInfo.show.extShowId, mProgramInfo.mSeqList.get(index).sequence);
        }
    };

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        CommentsView mCommentView;

        /**
         * Comments are handed to the view once, when the row is created.
         */
        public CommentViewHolder(View v) {
            super(v);
            View moreView = v.findViewById(R.id.tv_comment_more);
            moreView.setOnClickListener(mOnClickListener);
            mCommentView = (CommentsView) v.findViewById(R.id.comment_container);
            mCommentView.setComments(mCommentList);
        }

        /**
         * Reports the click with album id and name, then opens all comments in a popup; mCtx must
         * be a BaseActivity.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties properties = new Properties();
                properties.setProperty("album_id", mProgramInfo.show.showId);
                properties.setProperty("album_name", mProgramInfo.show.showName);
                SupportApiBu.api().ut().ctrlClicked("comment", properties);
                CommentPopup popup = new CommentPopup(mCtx, mCommentList);
                popup.setCaller((BaseActivity) mCtx);
                popup.prepare();
                popup.showAsPopup();
            }
        };
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        public MovieGuessLikeView mGuessUerLikeView;

        public RecommendViewHolder(View v) {
            super(v);
            mGuessUerLikeView = (MovieGuessLikeView) v.findViewById(R.id.program_guess_view);
            mGuessUerLikeView.setGuessProgramList(mProgramInfo);
        }
    }

    /**
     * Returns the episode kept by the select listener or the TV reports, which can differ from the
     * inline strip's highlight.
     */
    public int getCurrentSelectIndex() {
        return mSequenceIndex;
    }

    /**
     * A new popup is created on each tap and kept in mEpisodePopup so that TV updates can move its
     * selection; it starts on the strip's current episode and reuses the same select listener.
     */
    private void handleMoreSequence() {
        Properties properties = new Properties();
        properties.setProperty("album_id", mProgramInfo.show.showId);
        properties.setProperty("album_name", mProgramInfo.show.showName);
        SupportApiBu.api().ut().ctrlClicked("episode_all", properties);
        mEpisodePopup = new EpisodePopup(mCtx, mProgramInfo);
        if(mSequenceAdapter != null) {
            mEpisodePopup.setCurrentSelect(mSequenceAdapter.getCurrentSelect());
        }

        mEpisodePopup.setCaller((BaseActivity) mCtx);
        mEpisodePopup.prepare();
        mEpisodePopup.showAsPopup();
        mEpisodePopup.registerSelectorListener(mSequenceSelectListener);

    }

    private EpisodePopup mEpisodePopup = null;
    /**
     * Without an established device connection, the device picker opens and the episode and
     * resolution are stored in the projection instance for later use. A resolution that does not
     * parse as an integer falls back to HD2. With a connection, the account check runs on
     * mSequenceIndex and answers through mCallback.
     */
    public void handlePrePushTV(String resolution) {

        //没有连接设备的情况下，直接启动设备管理页面
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            UiApiBu.trunk().openDevpicker((MovieDetailActivity) mCtx);
            int position = 0;
            if (mSequenceAdapter != null) {
                position = mSequenceAdapter.getCurrentSelect();
            }
            int res = ResolutionManager.ResolutionCode.HD2.mResolution;
            try {
                res = Integer.parseInt(resolution);
            } catch (Exception e) {

            }
            // This path takes the inline strip's selection, or 0 without a strip, not
            // mSequenceIndex.
            HotMovieProjectionBiz.getInst().setIndexResolution(position, res);
            HotMovieProjectionBiz.getInst().setProgramInfo(mProgramInfo.show, mProgramInfo.mSeqList);

        } else {
            AccountPermissonMgr.getInst().reqAccountPermisson(mProgramInfo, mSequenceIndex, resolution, mCallback);
        }
    }

    private AccountPermissonMgr.AccountPermissonCallback mCallback = new AccountPermissonMgr.AccountPermissonCallback() {
        @Override
        public void onBenefitResult(BenefitComponent benefit) {
            showAccountPermissionDlg(benefit);
        }

        @Override
        public void onAccountResult(AccountPermissonMgr.AccountPermisson state, String resolution) {

            // ACCOUNT_NO ends the flow silently, success projects, and every other state shows a
            // dialog built from that state's message and button titles.
            if (state == AccountPermissonMgr.AccountPermisson.ACCOUNT_NO) {
                return;
            } else if (state == AccountPermissonMgr.AccountPermisson.ACCOUNT_SUCCESS) {
                sendMsgToPlayer(resolution);
            } else {
                showAccountPermissionDlg(state);
            }
        }
    };

    /**
     * Re-attaches the projection listener, since freeAdapter may have cleared it, and falls back
     * to HD1 when the resolution does not parse. Without an introduction row it returns before any
     * remote play. Otherwise the button shows the preparing label and the strip's selected
     * episode, or 0 without a strip, is sent to the TV.
     */
    private void sendMsgToPlayer(String resolution) {

        Toast toast = Toast.makeText(mCtx, mCtx.getText(R.string.content_is_checked_by_wasu), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        HotMovieProjectionBiz.getInst().setListener(mProjectionListener);
        int res = ResolutionManager.ResolutionCode.HD1.mResolution;
        try {
            res = Integer.parseInt(resolution);
        } catch (Exception e) {

        }

        if (mPushTvTextView == null) {
            return;
        }
        mPushTvTextView.setText(mCtx.getString(R.string.hm_movie_push_prepare));
        HotMovieProjectionBiz.getInst().setProgramInfo(mProgramInfo.show, mProgramInfo.mSeqList);

        int position = 0;
        if (mSequenceAdapter != null) {
            position = mSequenceAdapter.getCurrentSelect();
        }
        HotMovieProjectionBiz.getInst().remoteTvPlay(position, res);

        //10秒之后，如果还没有完成投屏动作则恢复正常
        mPushTvTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPushTvTextView.getText().toString().equals(mCtx.getString(R.string.hm_movie_push_prepare))) {
                    mPushTvTextView.setText(mCtx.getString(R.string.hm_movie_push_tv));
                }
            }
        }, 10 * 1000);
        Properties properties = new Properties();
        properties.setProperty("album_id", mProgramInfo.show.showId);
        properties.setProperty("album_name", mProgramInfo.show.showName);
        SupportApiBu.api().ut().ctrlClicked("projection", properties);
    }

    private final String VIP_BUY_URL = "https://activity.youku.com/app/visp/cashier/index?hideNavigatorBar=true&h5params=%7B%22tags%22%3A%22tvhelper_android%2CchannelScene*onlyAlipay%22%7D";

    /**
     * The state is stored as the dialog's tag object so that mYKloginDlgListener can tell which
     * positive action to run.
     */
    private void showAccountPermissionDlg(AccountPermissonMgr.AccountPermisson state) {
        AccountDlg dlg = new AccountDlg();
        dlg.setCaller((Activity) mCtx);
        dlg.setTagObj(state);
        String message = state.mMessage;
        dlg.prepare();
        dlg.setDlgListener(mYKloginDlgListener).dlgView().setTitle(R.string.account_attention).setMsg(message).btns()
                .reset()
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, state.mNegTitle, null).setBtn(DlgDef.DlgBtnId.POSITIVE, state.mPostTitle, null).setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        dlg.showAsPopup();

    }

    /**
     * The message joins the three description fields in order. setTagObj is not called here,
     * unlike the other overload, and the listener routes only tag objects that are an
     * AccountPermisson.
     */
    private void showAccountPermissionDlg(BenefitComponent benefitComponent) {
        AccountDlg dlg = new AccountDlg();
        dlg.setCaller((Activity) mCtx);
        BenefitComponentActionParams params = benefitComponent.action.params;
        String message = params.dialog_desc1 + params.dialog_desc2 + params.dialog_desc3;

        dlg.prepare();
        dlg.setDlgListener(mYKloginDlgListener).dlgView().setTitle(params.dialog_title).setMsg(message).btns()
                .reset()
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, LegoApp.ctx().getString(R.string.account_btn_proj_try), null).setBtn(DlgDef.DlgBtnId.POSITIVE, benefitComponent.text, null).setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE).setTag(benefitComponent);
        dlg.showAsPopup();
    }

    private DlgDef.IAppDlgListener mYKloginDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object btnTag) {
            AccountDlg accountDlg = (AccountDlg) dlg;
            if (accountDlg.getTagObj() instanceof AccountPermissonMgr.AccountPermisson) {
                AccountPermissonMgr.AccountPermisson tagObject = (AccountPermissonMgr.AccountPermisson) accountDlg.getTagObj();
                if (tagObject == AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_LOGIN) {
                    if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                        AcctykApiBu.api().ykLogin().showLoginUi((Activity) mCtx, null);
                    }
                } else if (tagObject == AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_VIP) {
                    if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                        UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(VIP_BUY_URL);
                        UiApiBu.h5().openBrowser((Activity) mCtx, opt);
                    }
                } else if (tagObject == AccountPermissonMgr.AccountPermisson.ACCOUNT_NEED_PAY) {
                    if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                        UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(VIP_BUY_URL);
                        UiApiBu.h5().openBrowser((Activity) mCtx, opt);
                    }
                }
            }

            dlg.dismissIf();
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };


    /**
     * Returns null when there is no episode list, the index is past its end, or that episode has
     * no play info; otherwise it returns that episode's string video id, which may still be empty.
     */
    private String getCurrentVid() {
        String vid = null;

        int position = getCurrentSelectIndex();
        if(mProgramInfo.mSeqList == null || position >= mProgramInfo.mSeqList.size() || mProgramInfo.mSeqList.get(position).playInfo == null) {
            return null;
        }
        vid = mProgramInfo.mSeqList.get(position).playInfo.extVideoStrId;
        StrUtil.isValidStr(vid);

        return vid;
    }

    /**
     * Acts only on a valid vid and reports the album fields, when present, together with the vid.
     */
    public void handleOpenYouku() {
        String vid = getCurrentVid();
        if(StrUtil.isValidStr(vid)){
            YkBiz.openYouku((MovieDetailActivity) mCtx, vid);
            //上报统计,添加vid
            Properties properties = new Properties();
            if(mProgramInfo != null && mProgramInfo.show != null) {
                properties.setProperty("album_id", mProgramInfo.show.showId);
                properties.setProperty("album_name", mProgramInfo.show.showName);
            }
            properties.setProperty("album_vid", vid);
            SupportApiBu.api().ut().ctrlClicked("open_youku", properties);
        }
    }

}
