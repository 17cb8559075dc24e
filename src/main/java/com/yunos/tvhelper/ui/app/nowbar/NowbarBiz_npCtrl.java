/*
 * Nowbar strip with a play/pause button, a seekbar and two time labels that mirrors and controls
 * the player behind the immersive API. Once the fragment view exists it listens to the connection,
 * and once that connection is established it subscribes to now-playing updates. Each player
 * snapshot refreshes the button icon and seekbar and is cached in mImsvSnapshot. Taps and seekbar
 * releases read that cached snapshot to send PLAY, PAUSE or SEEK, so nothing is sent before the
 * first snapshot or after playback exits. mIsTrackingSeekbar keeps snapshots from moving the
 * seekbar while the user drags it.
 */
package com.yunos.tvhelper.ui.app.nowbar;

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
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcCommErr;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.IImmersiveNowplayingListener;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerAction;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerSnapshot;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerStat;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersiveVideoDetail;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.Properties;

public class NowbarBiz_npCtrl
    extends NowbarBizBase {

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarBiz_npCtrl(Context ctx) {
        super(ctx);
        constructor();
    }

    public NowbarBiz_npCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBiz_npCtrl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    /**
     * Last snapshot from onPlayerSnapshot, null until the first one arrives and again after
     * onExitPlaying; the click and seek handlers do nothing while it is null.
     */
    private ImmersivePlayerSnapshot mImsvSnapshot;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, incoming snapshots
     * leave the seekbar position and max alone.
     */
    private boolean mIsTrackingSeekbar;

    private ImageView mPlayBtnView;
    private SeekBar mSeekbarView;
    private TextView mProgTextL;
    private TextView mProgTextR;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listeners are field initializers, so they already exist here; the ids must be
        // present in the inflated layout or these lookups return null and the calls below fail.
        this.mPlayBtnView = (ImageView) findViewById(R.id.nowbar_play_btn);
        this.mPlayBtnView.setOnClickListener(this.mClickListener);

        this.mSeekbarView = (SeekBar) findViewById(R.id.nowbar_seekbar);
        this.mSeekbarView.setOnSeekBarChangeListener(this.mSeekbarChangeListener);

        this.mProgTextL = (TextView) findViewById(R.id.nowbar_prog_l);
        this.mProgTextR = (TextView) findViewById(R.id.nowbar_prog_r);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        // Paired with unregisterCommListenerIf in onFragmentDestroyView; the now-playing listener
        // itself is only registered later, when the connection reports onEstablished.
        IdcApiBu.api().idcComm().registerCommListener(this.mCommListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(this.mCommListener);
    }

    @Override
    public void onFragmentResume(BaseFragment f) {
    }

    @Override
    public void onFragmentPause(BaseFragment f) {
    }

    @Override
    public void onFragmentSaveStateToActivity(BaseFragment f, @NonNull Bundle outState) {
    }

    @Override
    public void updatePercent(float percent) {
       // Slides the bar down by a share of its own height: with a height of 120 px and percent
       // 0.25 it moves 30 px, 0 leaves it in place and 1 pushes it a full height down.
       setTranslationY(Math.round(getHeight() * percent));
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored entirely while the immersive service is unavailable.
            if (ImmersiveApiBu.api().isImsvAvailable()) {
                int id = v.getId();
                if (R.id.nowbar_play_btn == id) {
                    handleClick_play();
                } else {
                    // Only the play button is given this listener, so any other id is a logic
                    // error.
                    AssertEx.logic(false);
                }
            }
        }

        private void handleClick_play() {
            if (null != mImsvSnapshot) {
                ImmersivePlayerAction act;

                // Every state other than playing, including paused, maps to PLAY, so a tap in an
                // unknown state asks the player to start.
                if (ImmersivePlayerStat.STATE_PLAYING == mImsvSnapshot.mStat) {
                    act = ImmersivePlayerAction.PAUSE;
                } else {
                    act = ImmersivePlayerAction.PLAY;
                }

                ImmersiveApiBu.api().imsv().sendPlayerAction(act, 0);

                // Reports the tap with the video id, title and the chosen action name stored under
                // "class".
                Properties prop = new Properties();
                prop.setProperty("video_id", mImsvSnapshot.mProgramId);
                prop.setProperty("video_name", mImsvSnapshot.mVideoTitle);
                prop.setProperty("class", act.name());

                SupportApiBu.api().ut().ctrlClicked(UtPublic.UtCtrl.NOWBAR_CLICK.name(), prop);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and for setProgress calls from snapshots alike, so the left
            // label follows both; the right label shows the max set from the snapshot duration.
            mProgTextL.setText(NowbarUtils.formatDuration(progress));
            mProgTextR.setText(NowbarUtils.formatDuration(seekBar.getMax()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTrackingSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared first so later snapshots move the seekbar again. The SEEK value is the bar's
            // progress, which uses the same units as the snapshot position and duration fed into
            // setProgress and setMax.
            mIsTrackingSeekbar = false;

            if (ImmersiveApiBu.api().isImsvAvailable() &&
                    null != mImsvSnapshot) {
                ImmersiveApiBu.api().imsv().sendPlayerAction(
                        ImmersivePlayerAction.SEEK, seekBar.getProgress());
            }
        }
    };

    private IIdcCommListener mCommListener = new IIdcCommListener() {
        @Override
        public void onEstablished() {
            // Now-playing updates are received only while the connection is up; onDisconnected
            // removes the listener again.
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
        }

        @Override
        public void onDisconnected(IdcCommErr emErr) {
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }
    };

    private IImmersiveNowplayingListener mImsvNpListener = new IImmersiveNowplayingListener() {
        @Override
        public void onStartPlaying(String packageName, String programId) {
            // A new playback resets both labels to zero until the first snapshot sets the seekbar.
            NowbarBiz_npCtrl.this.mProgTextL.setText(NowbarUtils.formatDuration(0));
            NowbarBiz_npCtrl.this.mProgTextR.setText(NowbarUtils.formatDuration(0));
        }

        @Override
        public void onVideoDetail(ImmersiveVideoDetail detail) {
        }

        @Override
        public void onPlayerSnapshot(final ImmersivePlayerSnapshot snapshot) {

            // The icon changes only on the first snapshot or when the state differs from the
            // cached one; paused shows the play icon, every other state shows pause.
            if ((null == mImsvSnapshot) || (mImsvSnapshot.mStat != snapshot.mStat)) {
                if (ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat) {
                    mPlayBtnView.setImageResource(R.drawable.ic_nowbar_play_selector);
                } else {
                    mPlayBtnView.setImageResource(R.drawable.ic_nowbar_pause_selector);
                }
            }

            // don't fight with the user while the seekbar is being dragged
            if (((ImmersivePlayerStat.STATE_PLAYING == snapshot.mStat) ||
                    (ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat)) &&
                        (!mIsTrackingSeekbar)) {

                // A duration of 0 or less resets progress to 0 and keeps the old max; for example
                // duration 3600 and position 1200 put the thumb one third along.
                if (snapshot.mDuration > 0) {
                    mSeekbarView.setMax(snapshot.mDuration);
                    mSeekbarView.setProgress(snapshot.mPosition);
                } else {
                    mSeekbarView.setProgress(0);
                }
            }

            // Stored after the comparison above, so the next snapshot's state is compared with
            // this one.
            mImsvSnapshot = snapshot;
        }

        @Override
        public void onExitPlaying() {
            // With the snapshot cleared, taps and seekbar releases send nothing until the next
            // snapshot.
            mImsvSnapshot = null;
        }
    };
    
}
