/*
 * Shows what is currently playing in a nowbar (a poster, a title and a status line) and drives the
 * hosting fragment's progress bar. Registration is chained: creating the fragment view starts
 * listening to the IDC link, and an established link registers the Imsv now-playing listener and
 * the Imkt availability listener. Imkt availability then registers the Imkt now-playing listener,
 * and each teardown callback undoes only its own step. The last Imsv snapshot is kept so that a
 * tap can open the matching detail page, falling back to the Imkt now-playing detail when no Imsv
 * program applies.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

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
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.interactivemarketing.api.ImktApiBu;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarBiz_npInfo extends NowbarBizBase {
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

    public NowbarBiz_npInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImgView = (ImageView) findViewById(R.id.nowbar_np_img);
        mTextView1 = (TextView) findViewById(R.id.nowbar_np_text_1);
        mTextView2 = (TextView) findViewById(R.id.nowbar_np_text_2);

        setOnClickListener(mClickListener);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        mFragment = (NowbarFragment) f;

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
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
        setTranslationY(-Math.round(getHeight() * percent));
        mFragment.progbar().setAlpha(1 - percent);
    }

    private NowbarFragment mFragment;

    private ImageView mImgView;
    private TextView mTextView1;
    private TextView mTextView2;
    /**
     * This is the latest snapshot from onPlayerSnapshot, and onExitPlaying clears it. When it is
     * null, a tap has no Imsv program to open.
     */
    private ImmersivePublic.ImmersivePlayerSnapshot mImsvSnapshot;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean bHandled = false;

            if (v == NowbarBiz_npInfo.this) {
                // The Imsv path needs a snapshot with a non-empty program id. It counts as handled
                // even when only a toast is shown, so the Imkt fallback is then skipped.
                if (ImmersiveApiBu.api().isImsvAvailable() &&
                        (null != mImsvSnapshot) &&
                        StrUtil.isValidStr(mImsvSnapshot.mProgramId)) {
                    if (mImsvSnapshot.mHasVideoDetail) {
                        UiApiBu.hotmovie().openDetail((BaseActivity) getContext(), mImsvSnapshot.mProgramId, "");
                    } else {
                        // The video title is formatted into the string resource, telling the user
                        // this program has no detail page.
                        Toast.makeText(getContext(), getResources().getString(R.string.nowbar_no_video_detail, mImsvSnapshot.mVideoTitle), Toast.LENGTH_SHORT).show();
                    }
                    NowbarUtils.reportClickMovieDetail();
                    bHandled = true;
                }

                // This is the fallback when Imsv did not handle the tap. If Imkt reports no
                // now-playing detail, the tap does nothing.
                if (!bHandled && ImktApiBu.api().isImktAvailable()) {
                    final ImktPublic.ImktVideoDetail imktVideoDetail = ImktApiBu.api().nowplaying().getNowplayingVideoDetail();
                    if (null != imktVideoDetail) {
                        UiApiBu.hotmovie().openGlobalDetail((BaseActivity) getContext(), imktVideoDetail.mGlbProgId, imktVideoDetail.mSeqId);
                    }
                }
            } else {
                AssertEx.logic(false);
            }
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
            ImktApiBu.api().observer().registerAvailListener(mImktAvailListener);
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            ImktApiBu.api().observer().unregisterAvailListenerIf(mImktAvailListener);
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }
    };

    private ImmersivePublic.IImmersiveNowplayingListener mImsvNpListener = new ImmersivePublic.IImmersiveNowplayingListener() {
        @Override
        public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo startInfo) {
        }

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail detail) {
            AssertEx.logic("glide prefer use activity as the context", getContext() instanceof Activity);
            Glide.with((Activity) getContext()).load(detail.mPosterThumbnailUrl)
                    .centerCrop()
                    .dontAnimate()
                    .into(mImgView);
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
            mTextView1.setText(snapshot.mVideoTitle);
            mTextView2.setText(NowbarUtils.ImmersivePlayerStat_desc(snapshot.mStat));
            // Progress is touched only while playing or paused, so other states leave the bar
            // where it was.
            if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYING == snapshot.mStat
                    || ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat) {
                // A duration of zero or less resets progress to 0 rather than setting a zero max.
                // For example, a duration of 5400 and a position of 1200 give max 5400 and
                // progress 1200.
                if (snapshot.mDuration > 0) {
                    mFragment.progbar().setMax(snapshot.mDuration);
                    mFragment.progbar().setProgress(snapshot.mPosition);
                } else {
                    mFragment.progbar().setProgress(0);
                }
            }
            mImsvSnapshot = snapshot;
        }

        @Override
        public void onDanmakuToggle(boolean bIsOn) {
        }

        @Override
        public void onExitPlaying() {
            // Dropping the snapshot here makes later taps fall through to the Imkt path.
            mFragment.progbar().setProgress(0);
            mImsvSnapshot = null;
        }
    };

    private ImktPublic.IImktAvailListener mImktAvailListener = new ImktPublic.IImktAvailListener() {
        @Override
        public void onImktAvailable() {
            // The Imkt now-playing listener is registered only while Imkt reports itself
            // available.
            ImktApiBu.api().nowplaying().registerListener(mImktNpListener);
        }

        @Override
        public void onImktUnavailable() {
            ImktApiBu.api().nowplaying().unregisterListenerIf(mImktNpListener);
        }
    };

    private ImktPublic.IImktNowplayingListener mImktNpListener = new ImktPublic.IImktNowplayingListener() {
        @Override
        public void onStartPlaying(ImktPublic.ImktVideoDetail detail) {
            // Imkt events write to the same views as Imsv events, but only when needHandleImkt
            // agrees. Start sets the poster, the title and the progress max, and later snapshots
            // move the progress.
            if (NowbarUtils.needHandleImkt()) {
                AssertEx.logic("glide prefer use activity as the context", getContext() instanceof Activity);
                Glide.with((Activity) getContext()).load(detail.mPicUrl)
                        .centerCrop()
                        .dontAnimate()
                        .into(mImgView);
                mTextView1.setText(detail.mTitle);
                mFragment.progbar().setMax(detail.mDuration);
            }
        }

        @Override
        public void onPlayerSnapshot(ImktPublic.ImktVideoDetail detail, ImktPublic.ImktPlayerSnapshot snapshot) {
            if (NowbarUtils.needHandleImkt()) {
                mTextView2.setText(NowbarUtils.ImktPlayerStat_desc(snapshot.mStat));
                if (ImktPublic.ImktPlayerStat.STATE_PLAYING == snapshot.mStat
                        || ImktPublic.ImktPlayerStat.STATE_PAUSED == snapshot.mStat) {
                    // Progress moves only for playing or paused, and against the max set in
                    // onStartPlaying.
                    mFragment.progbar().setProgress(snapshot.mPos);
                }
            }
        }

        @Override
        public void onExitPlaying() {
        }
    };
}
