/*
 * Shows what the TV is playing in a nowbar strip, in one of two kinds chosen by setBiz. NP_INFO is
 * a clickable info bar that opens the program detail; NP_CTRL adds a play/pause button and a seek
 * bar. Once a fragment view exists, it registers a comm listener with the idc API, and while that
 * link is established it receives now-playing events from the immersive API. Each player snapshot
 * refreshes the title, state text, button icon and progress, and is kept in mImsvSnapshot for the
 * click and seek handlers. updatePercent slides the info kind up and the control kind down by the
 * animated fraction.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.IImmersiveNowplayingListener;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerAction;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerSnapshot;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerStat;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersiveStartInfo;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersiveVideoDetail;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.uielem.nowbar.NowbarDef.NowbarBiz;

import java.util.Properties;

public class NowbarBiz_np extends NowbarBizBase {

    private String tag() { return LogEx.tag(this); }

    private BaseFragment mFragment;

    private ImageView mPosterView;

    private ImageView mPlayBtn;

    private TextView mTextView1;

    private TextView mTextView2;

    private SeekBar mSeekBar;

    /**
     * True while the user drags the seek bar; incoming snapshots then leave the bar's progress
     * alone so it does not jump under the finger.
     */
    private boolean mIsTrackingSeekbar;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored without a fragment, that is, before the view is created or after
            // destroy view.
            if (null == mFragment) {
                return;
            }

            // setBiz gives the whole bar this listener only in NP_INFO and the play button only in
            // NP_CTRL.
            if (NowbarBiz_np.this == v) {
                handleClick_openDetail();

            } else if (mPlayBtn == v) {
                handleClick_play();
            }
        }

        private void handleClick_openDetail() {
            if (!ImmersiveApiBu.api().isImsvAvailable()) {
                return;
            }

            if (null == mImsvSnapshot) {
                return;
            }

            // Every check must pass before anything happens, including the report below. A
            // snapshot without video detail shows a toast naming the video title instead of
            // opening the detail.
            if (!StrUtil.isValidStr(mImsvSnapshot.mProgramId)) {
                return;
            }

            if (mImsvSnapshot.mHasVideoDetail) {
                UiApiBu.hotmovie().openDetail(mFragment.activity(), mImsvSnapshot.mProgramId, "");

            } else {
                Toast.makeText(
                        getContext(),
                        getResources().getString(R.string.nowbar_no_video_detail, mImsvSnapshot.mVideoTitle),
                        Toast.LENGTH_SHORT).show();
            }

            // 数友上报
            NowbarUtils.reportClickMovieDetail();
        }

        private void handleClick_play() {
            if (null == mImsvSnapshot) {
                return;
            }

            // Toggles against the last snapshot: playing sends PAUSE, and any other state,
            // including paused or idle, sends PLAY.
            ImmersivePlayerAction act = ImmersivePlayerStat.STATE_PLAYING == mImsvSnapshot.mStat
                    ? ImmersivePlayerAction.PAUSE
                    : ImmersivePlayerAction.PLAY;

            ImmersiveApiBu.api().imsv().sendPlayerAction(act, 0);

            // 数友上报
            Properties prop = new Properties();
            prop.setProperty("video_id", mImsvSnapshot.mProgramId);
            prop.setProperty("video_name", mImsvSnapshot.mVideoTitle);
            prop.setProperty("class", act.name());
            NowbarUtils.reportClickBtn(act.name(), prop);
        }
    };

    private OnSeekBarChangeListener mSeekbarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Dragging only rewrites the state text with the new position; the seek itself is sent
            // when tracking stops.
            if (fromUser && mFragment != null && mImsvSnapshot != null) {
                updateStatInfo(mImsvSnapshot.mStat, mImsvSnapshot.mDuration, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTrackingSeekbar = true;

            if (null != mFragment) {
                // 数友上报
                NowbarUtils.reportClickBtn("progress", null);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsTrackingSeekbar = false;

            if (mFragment != null && mImsvSnapshot != null && ImmersiveApiBu.api().isImsvAvailable()) {
                // The bar's progress is sent directly as the position, because updateProgress sets
                // the bar's max to the duration.
                ImmersiveApiBu.api().imsv().sendPlayerAction(ImmersivePlayerAction.SEEK, seekBar.getProgress());
            }
        }
    };

    private IIdcCommListener mCommListener = new IIdcCommListener() {

        @Override
        public void onEstablished() {
            // Now-playing events are subscribed only while the comm link is established, and
            // dropped on disconnect.
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }

    };

    private IImmersiveNowplayingListener mImsvNpListener = new IImmersiveNowplayingListener() {

        @Override
        public void onStartPlaying(ImmersiveStartInfo startInfo) {
            // 先显示默认海报图
            mPosterView.setImageResource(UiAppDef.OpBizType.VIDEO_DETAIL.mDefaultImgResId);
        }

        @Override
        public void onVideoDetail(ImmersiveVideoDetail detail) {
            // 然后，加载海报图
            Glide.with(mFragment.activity())
                .load(detail.mPosterThumbnailUrl)
                .placeholder(UiAppDef.OpBizType.VIDEO_DETAIL.mDefaultImgResId)
                .centerCrop()
                .dontAnimate()
                .into(mPosterView);
        }

        @Override
        public void onPlayerSnapshot(ImmersivePlayerSnapshot snapshot) {
            // The button icon and title are refreshed only for the first snapshot or when the
            // state changes. Paused shows the play icon, and every other state shows the pause
            // icon.
            if (mImsvSnapshot == null || mImsvSnapshot.mStat != snapshot.mStat) {
                if (NowbarBiz.NP_CTRL == biz()) {
                    if (ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat) {
                        mPlayBtn.setImageResource(R.mipmap.ic_nowbar_play);
                    } else {
                        mPlayBtn.setImageResource(R.mipmap.ic_nowbar_pause);
                    }
                }

                mTextView1.setText(snapshot.mVideoTitle);
            }

            updateStatInfo(snapshot.mStat, snapshot.mDuration, snapshot.mPosition);
            // Progress moves only for playing or paused snapshots.
            if (ImmersivePlayerStat.STATE_PLAYING == snapshot.mStat || ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat) {
                if (!mIsTrackingSeekbar) {
                    updateProgress(snapshot.mDuration, snapshot.mPosition);
                }
            }

            // Stored after the comparison above, so that comparison always sees the previous
            // snapshot.
            mImsvSnapshot = snapshot;
        }

        @Override
        public void onExitPlaying() {
            // Exit resets the bar and shows the idle state. Clearing the snapshot turns clicks and
            // drags into no-ops until the next snapshot arrives.
            updateProgress(0, 0);
            updateStatInfo(ImmersivePlayerStat.STATE_IDLE, 0, 0);
            mImsvSnapshot = null;
        }

        @Override
        public void onDanmakuToggle(boolean bIsOn) {
            // do nothing
        }

        private void updateProgress(int duration, int position) {
            if (NowbarBiz.NP_CTRL == biz()) {
                // A zero or negative duration empties the bar (max 0). For example, duration 600
                // and position 30 set max 600 and progress 30.
                if (duration > 0) {
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(position);

                } else {
                    mSeekBar.setMax(0);
                    mSeekBar.setProgress(0);
                }
            }
        }
    };

    /**
     * Last player snapshot received; null before the first one and after exit playing.
     */
    private ImmersivePlayerSnapshot mImsvSnapshot;

    public NowbarBiz_np(Context context) {
        super(context);
        constructor();
    }

    public NowbarBiz_np(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBiz_np(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views are looked up only here, so setBiz must not run before inflation
        // finishes, because it touches mPlayBtn and the text views.
        mPosterView = (ImageView) findViewById(R.id.nowbar_np_poster);

        mPlayBtn = (ImageView) findViewById(R.id.nowbar_np_play_btn);

        mTextView1 = (TextView)findViewById(R.id.nowbar_np_text_1);
        mTextView2 = (TextView)findViewById(R.id.nowbar_np_text_2);
        mSeekBar = (SeekBar)findViewById(R.id.nowbar_np_seekbar);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the seek bar in the gap between the two texts. For example, text1 bottom 40,
        // text2 top 80 and bar height 20 give top (40+80-20)/2 = 50, so the bar spans 50 to 70
        // inside 40 to 80.
        int progTop = (mTextView1.getBottom() + mTextView2.getTop() - mSeekBar.getHeight()) / 2;
        mSeekBar.layout(
                mSeekBar.getLeft(),
                progTop,
                mSeekBar.getLeft() + mSeekBar.getWidth(),
                progTop + mSeekBar.getHeight());
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        mFragment = fragment;
        // Registering here and unregistering in onFragmentDestroyView ties the comm subscription
        // to the fragment's view lifetime.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
        // do nothing
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        // do nothing
    }

    @Override
    public void onFragmentSaveStateToActivity(BaseFragment fragment, @NonNull Bundle outState) {
        // do nothing
    }

    @Override
    public void setBiz(NowbarDef.NowbarBiz emBiz) {
        super.setBiz(emBiz);

        // Starts in the non-positive end state, which a forced finish maps to percent 1, so the
        // bar begins fully moved out of view.
        setPositive(false, false);

        if (NowbarBiz.NP_INFO == biz()) {
            // NP_INFO hides the controls and uses the larger gap; NP_CTRL keeps them, wires their
            // listeners and uses the smaller gap.
            setOnClickListener(mClickListener);
            mPlayBtn.setVisibility(GONE);
            mSeekBar.setVisibility(GONE);

            ((MarginLayoutParams)mTextView1.getLayoutParams()).topMargin =
                    getResources().getDimensionPixelSize(R.dimen.nowbar_gap_big);
            ((MarginLayoutParams)mTextView2.getLayoutParams()).bottomMargin =
                    getResources().getDimensionPixelSize(R.dimen.nowbar_gap_big);

        } else if (NowbarBiz.NP_CTRL == biz()) {
            mPlayBtn.setOnClickListener(mClickListener);
            mSeekBar.setOnSeekBarChangeListener(mSeekbarChangeListener);

            ((MarginLayoutParams)mTextView1.getLayoutParams()).topMargin =
                    getResources().getDimensionPixelSize(R.dimen.nowbar_gap);
            ((MarginLayoutParams)mTextView2.getLayoutParams()).bottomMargin =
                    getResources().getDimensionPixelSize(R.dimen.nowbar_gap);

        } else {
            // Any other kind fails the logic assertion.
            AssertEx.logic(false);
        }
    }

    @Override
    public void updatePercent(float percent) {
        // For example, a height of 120 at percent 0.5 gives a translation of -60 for NP_INFO and
        // +60 for NP_CTRL, and percent 0 puts either one back in place.
        if (NowbarBiz.NP_INFO == biz()) {
            // 向上移出
            setTranslationY(-Math.round(getHeight() * percent));

        } else if (NowbarBiz.NP_CTRL == biz()) {
            // 向下移出
            setTranslationY(Math.round(getHeight() * percent));

        } else {
            AssertEx.logic(false);
        }
    }

    private void updateStatInfo(ImmersivePlayerStat emStat, int duration, int position) {
        AssertEx.logic(emStat != null);

        // Skipped when no fragment is attached, which also covers seek-bar drags after destroy
        // view.
        if (null == mFragment) {
            return;
        }

        String info = NowbarUtils.ImmersivePlayerStat_desc(emStat);
        // Position and duration are appended only for playing or paused, as the state description
        // followed by "position / duration".
        if (ImmersivePlayerStat.STATE_PLAYING == emStat || ImmersivePlayerStat.STATE_PAUSED == emStat) {
            info += " " + NowbarUtils.formatDuration(position) + " / " + NowbarUtils.formatDuration(duration);
        }

        mTextView2.setText(info);
    }

}
