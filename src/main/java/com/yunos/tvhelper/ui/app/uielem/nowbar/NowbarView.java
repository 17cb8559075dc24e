/*
 * Top-level nowbar container that expands or collapses its background view as immersive playback
 * starts and ends. A SymmetryScroller holds the position between the two states, and setPositive
 * starts it. Each computeScroll pass during drawing reads the new percent and hands it to
 * NowbarBgView (child 0), which resizes the background and slides the np panel. Connection events
 * subscribe this view to now-playing updates, whose start and exit callbacks drive setPositive.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarView extends FrameLayout implements UiAppDef.IFragmentEvtListener {

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // Set around registration so any callback fired synchronously during it jumps to the new
        // state instead of animating.
        mIsInlineCb = true;

        // Starts collapsed, with no animation, each time the fragment view is created.
        setPositive(false, false);

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);

        mIsInlineCb = false;
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        // Same inline flag as on creation, so an exit callback fired while unregistering collapses
        // without animation.
        mIsInlineCb = true;

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);

        mIsInlineCb = false;
    }

    //==================================================

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarView(Context context) {
        super(context);
        constructor();
    }


    public NowbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child lookup runs once, and the background view must be child 0.
        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;

        //----------------------------------------

        mBgView = (NowbarBgView) getChildAt(0);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // The framework calls computeScroll while drawing; invalidating keeps these calls coming
        // until the scroller reports no update is needed.
        mSymScroller.computeScroll();

        if (mSymScroller.needUpdate()) {
            float newPercent = mSymScroller.computePercent();

            invalidate();

            //----------------------------------------

            mBgView.updatePercent(newPercent);
        }
    }

    //==================================================
    // IIdcCommListener

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
        }

        @Override
        public void onDisconnected() {
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }
    };

    //==================================================
    // IImmersiveNowplayingListener

    private ImmersivePublic.IImmersiveNowplayingListener mImsvNpListener = new ImmersivePublic.IImmersiveNowplayingListener() {

        @Override
        public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo info) {
            // When playback starts the bar expands, animated unless the callback fired inline from
            // a register or unregister call.
            setPositive(true, !mIsInlineCb);
        }

        @Override
        public void onDanmakuToggle(boolean enable) {
        }

        @Override
        public void onExitPlaying() {
            // When playback exits the bar collapses, following the same animation rule as start.
            setPositive(false, !mIsInlineCb);
        }

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail detail) {
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
        }
    };

    //==================================================

    private void setPositive(boolean positive, boolean animation) {
        // Passes the linear interpolator from NowbarDef; the scroller itself was built with the
        // 1000 ms duration.
        mSymScroller.startScroll(positive, animation, NowbarDef.NOWBAR_BIZ_ANIM_INTERPOLATOR);

        // The invalidate forces a draw pass, and with it computeScroll, so the new target starts
        // being applied.
        invalidate();
    }

    //----------------------------------------

    private SymmetryScroller mSymScroller = new SymmetryScroller(NowbarDef.NOWBAR_ANIM_DURATION, false);

    // set while a callback may be fired synchronously from register/unregister
    private boolean mIsInlineCb;

    //----------------------------------------
    // view

    private boolean mOnFinishInflateCalled;

    private NowbarBgView mBgView;
}
