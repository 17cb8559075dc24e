/*
 * Shows, inside the host activity, the video currently reported by ImmersiveMgr and sends control
 * actions back to the player that reported it. onResume hides the floating now bar and registers
 * mImmersiveListener, and onPause unregisters it. Both briefly set mShouldSmoothly to false, so
 * any callback run during those calls shows or hides without animation. The listener's callbacks
 * store the program id, player package, duration and state in fields and update the views. The
 * click listener and the seek bar read those fields to call sendPlayerAction(package, action,
 * argument), and show and hide forward to the host activity's now bar.
 */
package com.yunos.tvhelper.immersive.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.lib.tvhelperengine.immersive.ImmersiveMgr;
import com.yunos.lib.tvhelperengine.usertack.UserTracker;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperFragment;
import com.yunos.tvhelper.immersive.ImmersiveCommon;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;
import com.yunos.tvhelper.videopush.PresentationActivity;

public class NowbarFragment extends TvhelperFragment implements
        ImmersiveCommon.INowbarController {

    public static NowbarFragment create() {
        return new NowbarFragment();
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.nowbar_view, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // nowbar_view also holds the current app's now bar: show this fragment's own part only
        view.findViewById(R.id.nowbar_bg).setVisibility(View.GONE);
        view.findViewById(R.id.nowbar_progbar).setVisibility(View.GONE);
        view.findViewById(R.id.nowbar).setVisibility(View.VISIBLE);

        mVideoImgView = (ImageView) view.findViewById(R.id.nowbar_video_img);
        mVideoNameView = (TextView) view.findViewById(R.id.nowbar_video_name);
        mStatView = (TextView) view.findViewById(R.id.nowbar_stat);

        {
            final View btn = view.findViewById(R.id.nowbar_action_area);
            btn.setOnClickListener(mClickListener);
        }

        mPlayOrPauseBtn = (Button) view.findViewById(R.id.nowbar_play);
        mPlayOrPauseBtn.setOnClickListener(mClickListener);

        mExitBtn = (Button) view.findViewById(R.id.nowbar_exit);
        mExitBtn.setOnClickListener(mClickListener);

        mSeekBar = (SeekBar) view.findViewById(R.id.nowbar_prog);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // mCurDuration starts at -1 and is reset to 0 for each new video. It turns
                // positive only after a position update with duration >= position, so seeks made
                // before a duration is known are dropped.
                if (mCurDuration > 0) {
                    // seek to the chosen position
                    ImmersiveMgr.getInst().sendPlayerAction(
                            mPlayerPackageName,
                            8,
                            mSeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        hide(false); // 隐藏浮动 nowbar
        mShouldSmoothly = false;
        // Registration is bracketed by mShouldSmoothly false then true, so a show or hide
        // triggered by a callback during registerBasicListener runs without animation, while later
        // callbacks animate.
        ImmersiveMgr.getInst().registerBasicListener(mImmersiveListener);
        mShouldSmoothly = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        mShouldSmoothly = false;
        ImmersiveMgr.getInst().unregisterBasicListener(mImmersiveListener);
        mShouldSmoothly = true;
    }

    @Override
    public void show(boolean bSmoothly) {
        // Both INowbarController methods forward to the host activity's now bar, and the listener
        // callbacks call them with mShouldSmoothly.
        tvhelperActivity().showNowbar(bSmoothly);
    }

    @Override
    public void hide(boolean bSmoothly) {
        tvhelperActivity().hideNowbar(bSmoothly);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * False from construction until the first onResume and during listener registration or
     * unregistration; true otherwise.
     */
    private boolean mShouldSmoothly;

    private ImageView mVideoImgView;
    private TextView mVideoNameView;
    private TextView mStatView;
    private Button mPlayOrPauseBtn;
    private Button mExitBtn;
    private SeekBar mSeekBar;
    /**
     * Set from each new video info and cleared to null on exit. The action area opens the
     * presentation only when this value passes StrUtil.isValidStr.
     */
    private String mCurProgramID;
    private ImmersiveMgr.VideoPlayerStateEnum mCurPlayerState = ImmersiveMgr.VideoPlayerStateEnum.STATE_IDLE;
    /**
     * Player package passed to every sendPlayerAction call. It stays empty until a video info
     * arrives and is emptied again after onExitPlaying.
     */
    private String mPlayerPackageName = "";
    /**
     * -1 before any video and 0 right after a new one, then the first reported duration, which
     * also becomes the seek bar's max.
     */
    private int mCurDuration = -1;
    private boolean mCurHasVideoDetail = true;
    private int mCurVideoType = 0;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.nowbar_action_area == id) {
                // Either missing detail or an invalid program id yields a toast instead of opening
                // the presentation. The click is reported to UserTracker in both cases.
                if (!mCurHasVideoDetail || !StrUtil.isValidStr(mCurProgramID)) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.immersive_no_video_detail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    PresentationActivity.open(getActivity(), mCurProgramID);
                }
                UserTracker.getInst().notify_nowPlayingClick("video");
            } else if (R.id.nowbar_play == id) {
                // 2 pauses, 4 plays
                int action = 2;
                // Any state other than STATE_PLAYING sends 4, so pressing the button while paused,
                // idle or in error requests play. Only while playing does it send 2.
                if (mCurPlayerState != ImmersiveMgr.VideoPlayerStateEnum.STATE_PLAYING) {
                    action = 4;
                } else {
                    action = 2;
                }
                ImmersiveMgr.getInst().sendPlayerAction(mPlayerPackageName,
                        action, 0);
            } else if (R.id.nowbar_exit == id) {
                // The exit button sends action 1 with argument 0 to the current player package.
                ImmersiveMgr.getInst().sendPlayerAction(mPlayerPackageName,
                        1, 0);
            }
        }

    };

    private ImmersiveMgr.IImmersiveBasicListener mImmersiveListener = new ImmersiveMgr.IImmersiveBasicListener() {

        @Override
        public void onNewVideoInfo(ImmersiveMgr.BaseVideoInfo videoInfo) {
            LogEx.i(tag(), "title: " + videoInfo.mVideoTitle
                    + ", program id: " + videoInfo.mProgramId
                    + ", sequence id: " + videoInfo.mSequenceId);

            mCurProgramID = videoInfo.mProgramId;
            mPlayerPackageName = videoInfo.mModulePackageName;
            mCurVideoType = videoInfo.mVideoType;
            mCurHasVideoDetail = videoInfo.mHasVideoDetail;
            // Zeroing lets the next position update set the seek bar max from this video's
            // duration, and it blocks seeks until then.
            mCurDuration = 0;

            // Only video type 0 shows the seek bar. INVISIBLE keeps its layout space, so the row
            // does not shift.
            if (mCurVideoType == 0) {
                mSeekBar.setVisibility(View.VISIBLE);
            } else {
                mSeekBar.setVisibility(View.INVISIBLE);
            }

            mVideoNameView.setText(videoInfo.mVideoTitle);

            mStatView.setText("");

            UilMgr.getUil().displayImage("", mVideoImgView,
                    UilOpt.nowbarVideoOpt());

            // Shows the now bar for every new video, animated unless called during listener
            // registration.
            show(mShouldSmoothly);
        }

        @Override
        public void onUpdateVideoImageUrl(String imageUrl) {
            LogEx.i(tag(), "url: " + imageUrl);

            UilMgr.getUil().displayImage(imageUrl, mVideoImgView,
                    UilOpt.nowbarVideoOpt());
        }

        @Override
        public void onPlayingStateChanged(ImmersiveMgr.VideoPlayerStateEnum playState) {
            LogEx.d(tag(), "state: " + playState);

            mStatView.setText(VideoPlayerStateEnum_desc(playState));

            // The pause label is set only on a transition into STATE_PLAYING, so repeated PLAYING
            // reports leave it unchanged. Every other state sets play again.
            if (playState == ImmersiveMgr.VideoPlayerStateEnum.STATE_PLAYING) {
                if (mCurPlayerState != playState) {
                    mPlayOrPauseBtn.setText("pause");
                }
            } else {
                mPlayOrPauseBtn.setText("play");
            }

            mCurPlayerState = playState;
        }

        @Override
        public void onExitPlaying() {
            LogEx.i(tag(), "hit");

            hide(mShouldSmoothly);

            // Resets these fields to their initial values. mCurDuration and mCurPlayerState are
            // kept until the next video info or state report.
            mCurProgramID = null;
            mPlayerPackageName = "";
            mCurVideoType = 0;
            mCurHasVideoDetail = true;
        }

        @Override
        public void onUpdateVideoPosition(int duration, int position) {
            // Reports where position exceeds duration are ignored. Example: after a new video,
            // (600000, 1000) sets max 600000 and progress 1000; a later (600500, 2000) keeps max
            // 600000 and sets progress 2000.
            if (duration >= position) {
                if (mCurDuration <= 0) {
                    mCurDuration = duration;
                    mSeekBar.setMax(duration);
                }
                mSeekBar.setProgress(position);
            }
        }

    };

    /**
     * Maps each known player state to its immersive_stat_ string resource. Any other value
     * triggers AssertEx.logic(false) before the lookup.
     */
    private String VideoPlayerStateEnum_desc(ImmersiveMgr.VideoPlayerStateEnum stat) {
        int resID = -1;

        if (ImmersiveMgr.VideoPlayerStateEnum.STATE_ERROR == stat) {
            resID = R.string.immersive_stat_error;
        } else if (ImmersiveMgr.VideoPlayerStateEnum.STATE_IDLE == stat) {
            resID = R.string.immersive_stat_idle;
        } else if (ImmersiveMgr.VideoPlayerStateEnum.STATE_PREPARING == stat) {
            resID = R.string.immersive_stat_preparing;
        } else if (ImmersiveMgr.VideoPlayerStateEnum.STATE_PREPARED == stat) {
            resID = R.string.immersive_stat_prepared;
        } else if (ImmersiveMgr.VideoPlayerStateEnum.STATE_PLAYING == stat) {
            resID = R.string.immersive_stat_playing;
        } else if (ImmersiveMgr.VideoPlayerStateEnum.STATE_PAUSED == stat) {
            resID = R.string.immersive_stat_paused;
        } else if (ImmersiveMgr.VideoPlayerStateEnum.STATE_PLAYBACK_COMPLETED == stat) {
            resID = R.string.immersive_stat_playback_completed;
        } else if (ImmersiveMgr.VideoPlayerStateEnum.STATE_LOADING == stat) {
            resID = R.string.immersive_stat_loading;
        } else {
            AssertEx.logic(false);
            resID = -1;
        }

        return getString(resID);
    }

}
