/*
 * Clickable nowbar strip that shows the poster, title and state of what is playing, and drives the
 * owning fragment's progress bar. It takes data from two sources: immersive now-playing updates,
 * subscribed once the connection is established, and interactive-marketing (Imkt) updates,
 * subscribed only while that service reports itself available. Immersive snapshots are cached in
 * mImsvSnapshot, and a tap opens their detail page. When no usable immersive snapshot exists, the
 * tap falls back to the Imkt now-playing detail. Imkt callbacks return early unless
 * NowbarUtils.needHandleImkt() allows them, and mFragment must be set by onFragmentViewCreated
 * before updatePercent or any callback runs.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcCommErr;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.IImmersiveNowplayingListener;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerSnapshot;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersivePlayerStat;
import com.yunos.tvhelper.immersive.api.ImmersivePublic.ImmersiveVideoDetail;
import com.yunos.tvhelper.interactivemarketing.api.ImktApiBu;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic.IImktAvailListener;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic.IImktNowplayingListener;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic.ImktPlayerSnapshot;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic.ImktPlayerStat;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic.ImktVideoDetail;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarBiz_npInfo
        extends NowbarBizBase {
    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarBiz_npInfo(Context context) {
        super(context);
        constructor();
    }

    public NowbarBiz_npInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBiz_npInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    /**
     * Owning fragment, set in onFragmentViewCreated; its progbar() is the bar this view updates,
     * so updatePercent or a callback arriving before that point fails on null.
     */
    private NowbarFragment mFragment;

    private ImageView mImgView;
    private TextView mTextView1;
    private TextView mTextView2;

    /**
     * Latest immersive snapshot, null before the first one and after onExitPlaying; the click
     * handler needs it with a valid program id.
     */
    private ImmersivePlayerSnapshot mImsvSnapshot;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mImgView = (ImageView) findViewById(R.id.nowbar_np_img);

        this.mTextView1 = (TextView) findViewById(R.id.nowbar_np_text_1);
        this.mTextView2 = (TextView) findViewById(R.id.nowbar_np_text_2);

        // The whole view is the click target, which is why onClick compares v with this view.
        setOnClickListener(this.mClickListener);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        // The cast assumes this view is only hosted by a NowbarFragment.
        this.mFragment = (NowbarFragment) f;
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
        // Moves up, where the control strip moves down: height 120 px and percent 0.25 give -30
        // px. The fragment's progress bar fades in step, with alpha 0.75 at that percent and fully
        // transparent at 1.
        setTranslationY(-Math.round(getHeight() * percent));

        this.mFragment.progbar().setAlpha(1 - percent);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean bHandled = false;

            if (v == NowbarBiz_npInfo.this) {
                if (ImmersiveApiBu.api().isImsvAvailable() &&
                        (null != mImsvSnapshot) &&
                            StrUtil.isValidStr(mImsvSnapshot.mProgramId)) {

                    // With a detail page the program id is opened; otherwise a short toast names
                    // the video title. Either way the tap counts as handled and the fallback is
                    // skipped.
                    if (mImsvSnapshot.mHasVideoDetail) {
                        UiApiBu.hotmovie().openDetail((BaseActivity) getContext(), mImsvSnapshot.mProgramId);
                    } else {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.nowbar_no_video_detail, mImsvSnapshot.mVideoTitle),
                                    Toast.LENGTH_SHORT).show();
                    }

                    bHandled = true;
                }

                // fall back to the interactive-marketing now-playing item
                if (!bHandled) {
                    // Reached when the immersive service is unavailable, no snapshot is cached or
                    // its program id is invalid; if Imkt has no now-playing detail, the tap does
                    // nothing.
                    if (ImktApiBu.api().isImktAvailable()) {
                        ImktVideoDetail imktVideoDetail = ImktApiBu.api().nowplaying().getNowplayingVideoDetail();
                        if (null != imktVideoDetail) {
                            UiApiBu.hotmovie().openGlobalDetail((BaseActivity) getContext(),
                                    imktVideoDetail.mGlbProgId, imktVideoDetail.mSeqId);
                        }
                    }
                }
            } else {
                // Only this view is registered with the listener, so any other source is a logic
                // error.
                AssertEx.logic(false);
            }
        }
    };

    private IIdcCommListener mCommListener = new IIdcCommListener() {
        @Override
        public void onEstablished() {
            // Both subscriptions last only as long as the connection, and onDisconnected removes
            // them in reverse order.
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
            ImktApiBu.api().observer().registerAvailListener(mImktAvailListener);
        }

        @Override
        public void onDisconnected(IdcCommErr emErr) {
            ImktApiBu.api().observer().unregisterAvailListenerIf(mImktAvailListener);
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }
    };

    private IImmersiveNowplayingListener mImsvNpListener = new IImmersiveNowplayingListener() {
        @Override
        public void onStartPlaying(String packageName, String programId) {
        }

        @Override
        public void onVideoDetail(ImmersiveVideoDetail detail) {
            // getContext() is cast to Activity for Glide below; the assertion flags hosts that are
            // not activities.
            AssertEx.logic("glide prefer use activity as the context",
                    getContext() instanceof Activity);

            // centerCrop fills the image view, and dontAnimate skips the transition so the poster
            // swaps in place.
            Glide.with((Activity) getContext()).load(detail.mPosterThumbnailUrl).
                    centerCrop().dontAnimate().into(mImgView);
        }

        @Override
        public void onPlayerSnapshot(ImmersivePlayerSnapshot snapshot) {
            // Title and state text refresh on every snapshot, but the progress bar moves only
            // while playing or paused; for example duration 5400 and position 2700 fill it
            // halfway, and a duration of 0 or less resets progress to 0 and keeps the old max.
            mTextView1.setText(snapshot.mVideoTitle);
            mTextView2.setText(NowbarUtils.ImmersivePlayerStat_desc(snapshot.mStat));

            if ((ImmersivePlayerStat.STATE_PLAYING == snapshot.mStat) ||
                    (ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat)) {

                if (snapshot.mDuration > 0) {
                    NowbarBiz_npInfo.this.mFragment.progbar().setMax(snapshot.mDuration);
                    NowbarBiz_npInfo.this.mFragment.progbar().setProgress(snapshot.mPosition);
                } else {
                    NowbarBiz_npInfo.this.mFragment.progbar().setProgress(0);
                }
            }

            mImsvSnapshot = snapshot;
        }

        @Override
        public void onExitPlaying() {
            // Only the progress bar is reset; title, state text and poster keep their last values.
            NowbarBiz_npInfo.this.mFragment.progbar().setProgress(0);

            mImsvSnapshot = null;
        }
    };

    private IImktAvailListener mImktAvailListener = new IImktAvailListener() {
        @Override
        public void onImktAvailable() {
            // This listener lives only while Imkt is available, and that availability listener is
            // itself registered only while the connection is up.
            ImktApiBu.api().nowplaying().registerListener(mImktNpListener);
        }

        @Override
        public void onImktUnavailable() {
            ImktApiBu.api().nowplaying().unregisterListenerIf(mImktNpListener);
        }
    };

    private IImktNowplayingListener mImktNpListener = new IImktNowplayingListener() {
        @Override
        public void onStartPlaying(ImktVideoDetail detail) {
            // When needHandleImkt() returns false, the callback returns without touching any view.
            if (!NowbarUtils.needHandleImkt()) {
                return;
            }

            AssertEx.logic("glide prefer use activity as the context",
                    getContext() instanceof Activity);

            Glide.with((Activity) getContext()).load(detail.mPicUrl).
                    centerCrop().dontAnimate().into(mImgView);

            mTextView1.setText(detail.mTitle);
            // The max is set once from the detail when playback starts; later Imkt snapshots
            // update only the progress. Unlike the immersive path, there is no check that the
            // duration is positive.
            mFragment.progbar().setMax(detail.mDuration);
        }

        @Override
        public void onExitPlaying() {
        }

        @Override
        public void onPlayerSnapshot(ImktVideoDetail detail, ImktPlayerSnapshot snapshot) {
            if (!NowbarUtils.needHandleImkt()) {
                return;
            }

            // State text updates for every snapshot; progress moves only in the playing or paused
            // state.
            mTextView2.setText(NowbarUtils.ImktPlayerStat_desc(snapshot.mStat));

            if ((ImktPlayerStat.STATE_PLAYING == snapshot.mStat) ||
                    (ImktPlayerStat.STATE_PAUSED == snapshot.mStat)) {
                mFragment.progbar().setProgress(snapshot.mPos);
            }
        }
    };
}
