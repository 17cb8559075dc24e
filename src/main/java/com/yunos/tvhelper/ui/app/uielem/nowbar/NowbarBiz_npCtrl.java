/*
 * Shows the now-playing control strip: a play/pause button, a seek bar, and elapsed and total time
 * texts for a player reached through the immersive API. Listening is chained. The fragment view
 * registers an IDC comm listener, and the now-playing listener is registered only once that
 * connection is established. Its snapshots drive the icon and the seek bar. The latest snapshot is
 * held in mImsvSnapshot, which clicks and seeks require before they send PLAY, PAUSE or SEEK; it
 * is cleared when playback exits. updatePercent slides the strip down.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.Properties;

public class NowbarBiz_npCtrl extends NowbarBizBase {
    // for log
    private String tag() {
        return LogEx.tag(NowbarBiz_npCtrl.this);
    }

    // ui
    private ImageView mPlayBtnView;
    private SeekBar mSeekbarView;
    private TextView mProgTextL;
    private TextView mProgTextR;

    /**
     * True from touch start to touch stop; while it is set, snapshots leave the seek bar alone so
     * incoming positions do not move the thumb under the finger.
     */
    private boolean mIsTrackingSeekbar;
    /**
     * The last snapshot received, or null before the first one or after exit; it is compared with
     * the next snapshot to skip redundant icon changes.
     */
    private ImmersivePublic.ImmersivePlayerSnapshot mImsvSnapshot;

    // create
    public NowbarBiz_npCtrl(Context context) {
        super(context);
        constructor();
    }

    public NowbarBiz_npCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBiz_npCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    // override, ui
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPlayBtnView = (ImageView) findViewById(R.id.nowbar_play_btn);
        mPlayBtnView.setOnClickListener(mClickListener);

        mSeekbarView = (SeekBar) findViewById(R.id.nowbar_seekbar);
        mSeekbarView.setOnSeekBarChangeListener(mSeekbarChangeListener);

        mProgTextL = (TextView) findViewById(R.id.nowbar_prog_l);
        mProgTextR = (TextView) findViewById(R.id.nowbar_prog_r);
    }

    // override, fragment
    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // The now-playing listener is registered in onEstablished, so nothing updates until an IDC
        // connection exists.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    // override, fragment
    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    // override, fragment
    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    // override, fragment
    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    // override, fragment
    @Override
    public void onFragmentSaveStateToActivity(BaseFragment fragment,
                                              @NonNull Bundle outState) {
    }

    // override, NowbarBizBase
    @Override
    public void updatePercent(float percent) {
        // Shifts down by height times percent; for example, height 120 and percent 0.25 give
        // translationY 30.
        setTranslationY(Math.round(getHeight() * percent));
    }

    // interact
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored entirely while the immersive API reports unavailable.
            if (ImmersiveApiBu.api().isImsvAvailable()) {

                int id = v.getId();

                if (R.id.nowbar_play_btn == id) {
                    handleClick_play();
                } else {
                    AssertEx.logic(false);
                }
            }
        }

        private void handleClick_play() {
            // Without a snapshot the player state is unknown, so no action is sent.
            if (null == mImsvSnapshot) {
                return;
            }

            ImmersivePublic.ImmersivePlayerAction act = null;

            // Only a playing state is toggled to PAUSE; paused or any other state sends PLAY.
            if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYING == mImsvSnapshot.mStat) {
                act = ImmersivePublic.ImmersivePlayerAction.PAUSE;
            } else {
                act = ImmersivePublic.ImmersivePlayerAction.PLAY;
            }

            ImmersiveApiBu.api().imsv().sendPlayerAction(act, 0);

            // Reports the click with the video id, the title and the action name.
            Properties prop = new Properties();
            prop.setProperty("video_id", mImsvSnapshot.mProgramId);
            prop.setProperty("video_name", mImsvSnapshot.mVideoTitle);
            prop.setProperty("class", act.name());
            SupportApiBu.api().ut().ctrlClicked("NOWBAR_CLICK", prop);

            NowbarUtils.reportClickBtn(act.name());
        }
    };

    // interact
    private SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and for setProgress from snapshots, so the texts follow both;
            // the right text always shows the current max.
            mProgTextL.setText(NowbarUtils.formatDuration(progress));
            mProgTextR.setText(NowbarUtils.formatDuration(seekBar.getMax()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTrackingSeekbar = true;
            NowbarUtils.reportClickBtn("progress");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsTrackingSeekbar = false;

            if (ImmersiveApiBu.api().isImsvAvailable()) {
                if (null != mImsvSnapshot) {
                    // Sends the released position, in the same units as the snapshot's mPosition
                    // and mDuration that filled the bar.
                    ImmersiveApiBu.api().imsv().sendPlayerAction(ImmersivePublic.ImmersivePlayerAction.SEEK, seekBar.getProgress());
                }
            }
        }
    };

    // tv
    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            // Ties now-playing updates to the lifetime of the IDC connection.
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }
    };

    // ui
    private ImmersivePublic.IImmersiveNowplayingListener mImsvNpListener = new ImmersivePublic.IImmersiveNowplayingListener() {
        @Override
        public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo startInfo) {
            // Resets both time texts for the new playback; the seek bar waits for the next
            // snapshot.
            mProgTextL.setText(NowbarUtils.formatDuration(0));
            mProgTextR.setText(NowbarUtils.formatDuration(0));
        }

        @Override
        public void onExitPlaying() {
            // A null snapshot turns clicks and seeks into no-ops and makes the next snapshot set
            // the icon again.
            mImsvSnapshot = null;
        }

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail detail) {
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {

            // set icon
            if (null == mImsvSnapshot || mImsvSnapshot.mStat != snapshot.mStat) {
                // The icon changes only on the first snapshot or on a state change; paused shows
                // the play icon, and every other state shows pause.
                if (ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat) {
                    mPlayBtnView.setImageResource(R.drawable.ic_nowbar_play_selector);
                } else {
                    mPlayBtnView.setImageResource(R.drawable.ic_nowbar_pause_selector);
                }
            }

            // update progress
            if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYING == snapshot.mStat || ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat) {
                // leave the seekbar alone while the user drags it
                if (!mIsTrackingSeekbar) {
                    // A duration of zero or less keeps the previous max and puts the thumb at 0.
                    if (snapshot.mDuration > 0) {
                        mSeekbarView.setMax(snapshot.mDuration);
                        mSeekbarView.setProgress(snapshot.mPosition);
                    } else {
                        mSeekbarView.setProgress(0);
                    }
                }
            }

            // Stored after the comparison above, so that the comparison sees the previous state.
            mImsvSnapshot = snapshot;
        }

        @Override
        public void onDanmakuToggle(boolean bIsOn) {
        }
    };

}
