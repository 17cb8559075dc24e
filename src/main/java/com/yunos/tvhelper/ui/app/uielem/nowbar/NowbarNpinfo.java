/*
 * Shows the current immersive playback in two text lines and opens the video's detail page when
 * tapped. When the host fragment's view is created it registers for connection events. Once a
 * connection is established it subscribes to now-playing updates, and a disconnect unsubscribes
 * it. Snapshots update the text and are kept in mImsvSnapshot, which the click handler reads to
 * choose between the detail page and a toast. mFragment is non-null only between view creation and
 * view destruction.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NowbarNpinfo extends LinearLayout implements UiAppDef.IFragmentEvtListener {

    //==================================================
    // UiAppDef.IFragmentEvtListener

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // The fragment is stored so clicks can tell whether its view is alive; while it is null, a
        // click only commits the event.
        mFragment = fragment;

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        // Paired with the registration in onFragmentViewCreated; clearing mFragment afterwards
        // makes later clicks skip the detail logic.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);

        mFragment = null;
    }

    //==================================================

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarNpinfo(Context context) {
        super(context);
        constructor();
    }


    public NowbarNpinfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarNpinfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        // Children stack vertically and are centered: the title line sits above and the time line
        // below.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Expects TextViews at child index 0 (state and title) and 1 (position and duration).
        mTextView1 = (TextView) getChildAt(0);
        mTextView2 = (TextView) getChildAt(1);

        setOnClickListener(mClickListener);
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only clicks on this view itself are handled.
            if (NowbarNpinfo.this != v) {
                return;
            }

            openDetail();
        }

        private void openDetail() {

            // Commit ut
            Properties properties = new Properties();
            // A detail lookup needs a live fragment, a snapshot and a valid program id. Otherwise
            // only the event is committed, with no movieId property.
            if (mFragment != null && mImsvSnapshot != null && StrUtil.isValidStr(mImsvSnapshot.mProgramId)) {

                properties.setProperty("movieId", mImsvSnapshot.mProgramId);

                // numeric program ids have no detail page here
                if (isNumberic(mImsvSnapshot.mProgramId)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.nowbar_not_youku_video), Toast.LENGTH_SHORT).show();
                } else {
                    // A non-numeric id opens the detail page only when the snapshot says a detail
                    // exists; otherwise a toast names the video title.
                    if (mImsvSnapshot.mHasVideoDetail) {
                        // The view's context must be an Activity here, or the cast throws
                        // ClassCastException.
                        UiApiBu.hotmovie().openDetail((Activity) getContext(), mImsvSnapshot.mProgramId, "");
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.nowbar_no_video_detail, mImsvSnapshot.mVideoTitle), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // report the event
            SupportApiBu.api().ut().commitEvt("nowbar_moviedetail", properties);
        }
    };

    //==================================================
    // IIdcCommListener

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            // Now-playing updates are subscribed only while a connection exists.
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
        }

        @Override
        public void onDisconnected() {
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }
    };

    private BaseFragment mFragment;


    //==================================================
    // IImmersiveNowplayingListener

    private ImmersivePublic.IImmersiveNowplayingListener mImsvNpListener = new ImmersivePublic.IImmersiveNowplayingListener() {

        @Override
        public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo info) {
            // A new playback resets both lines, to the waiting text and 00:00:00 / 00:00:00, until
            // the first snapshot arrives.
            mTextView1.setText(R.string.nowbar_np_waiting);
            mTextView2.setText(NowbarUtils.formatDuration(0) + " / " + NowbarUtils.formatDuration(0));
        }

        @Override
        public void onDanmakuToggle(boolean enable) {
        }

        @Override
        public void onExitPlaying() {
            // With the snapshot cleared, later taps only commit the event.
            mImsvSnapshot = null;
        }

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail detail) {
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
            // The first line is the localized state text, a space, then the video title.
            mTextView1.setText(NowbarUtils.ImmersivePlayerStat_desc(snapshot.mStat) + " " + snapshot.mVideoTitle);

            // Position and duration are refreshed only while playing or paused; in any other state
            // the time line keeps its last value.
            if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYING == snapshot.mStat
                    || ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED == snapshot.mStat) {
                mTextView2.setText(NowbarUtils.formatDuration(snapshot.mPosition) + " / " + NowbarUtils.formatDuration(snapshot.mDuration));
            }

            mImsvSnapshot = snapshot;
        }
    };

    private ImmersivePublic.ImmersivePlayerSnapshot mImsvSnapshot;

    private boolean isNumberic(String str) {
        // The pattern "[0-9]*" with matches() accepts only strings made entirely of ASCII digits,
        // so "12345" counts as numeric and "a12" does not.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;

    }

    //----------------------------------------
    // view

    private TextView mTextView1;
    private TextView mTextView2;
}
