/*
 * Runs an endless two-phase animation on the first child view: the child slides down into place
 * from one full height above over 1500 ms with an accelerating curve, then fades out over 800 ms
 * with a decelerating curve, then the cycle repeats. Both Scrollers act only as timers whose x
 * runs from 0 to 1000, read as progress in thousandths. computeScroll, called while this view
 * draws, advances whichever one is running, applies translation or alpha, and invalidates to keep
 * frames coming. The animation starts once after inflation, restarts on fragment resume and stops
 * on pause.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class QrcodeViewfinder extends FrameLayout implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

////////////////////////////////////////
// life cycle

    public QrcodeViewfinder(Context context) {
        super(context);
        constructor();
    }

    public QrcodeViewfinder(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public QrcodeViewfinder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    private boolean mOnFinishInflateCalled;
    /**
     * The first child at inflation, the view that is moved and faded.
     */
    private View mGirdView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            mGirdView = this.getChildAt(0);

            startAnimation();
        }
    }

////////////////////////////////////////
// members

    private Scroller mMoveScroller = new Scroller(LegoApp.ctx(), new AccelerateInterpolator());
    /**
     * Timer for the fade phase; the move phase uses mMoveScroller.
     */
    private Scroller mFadeScroller = new Scroller(LegoApp.ctx(), new DecelerateInterpolator());
    private static final int MOVE_SCROLL_DURATION = 1500;
    private static final int FADE_SCROLL_DURATION = 800;

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (!mMoveScroller.isFinished()) {
            if (mMoveScroller.computeScrollOffset()) {
                // Example: x 500 gives percent 0.5 and a translation of minus half the child's
                // height; at x 1000 the translation reaches 0, its resting place.
                float percent = mMoveScroller.getCurrX() / 1000f;

                // by default, alpha is 1.0

                invalidate();

                // Restores full opacity, since the previous fade phase ended at alpha 0.
                mGirdView.setAlpha(1);
                mGirdView.setTranslationY(-mGirdView.getHeight() * (1 - percent));
            }

            // Checked after computeScrollOffset, which is what marks the scroller finished on its
            // final step.
            if (mMoveScroller.isFinished()) {
                startFadeScroll();
            }
        }

        if (!mFadeScroller.isFinished()) {
            if (mFadeScroller.computeScrollOffset()) {
                float percent = mFadeScroller.getCurrX() / 1000f;

                invalidate();

                // Example: x 250 gives alpha 0.75; at x 1000 the child is fully transparent.
                mGirdView.setAlpha(1 - percent);
            }

            if (mFadeScroller.isFinished()) {
                // start next round
                // MUST be mMoveScroller instead of mFadeScroller
                startMoveScroll();
            }
        }
    }

////////////////////////////////////////
// callback methods

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
        // A resume restarts the cycle from the move phase.
        startAnimation();
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        stopAnimation();
    }

////////////////////////////////////////
// business

    private void startAnimation() {
        // Both scrollers are stopped first so a restart from any point never leaves two phases
        // running.
        stopAnimation();
        startMoveScroll();
    }

    private void stopAnimation() {
        // Stopping leaves the child at whatever translation and alpha the last step set.
        mMoveScroller.forceFinished(true);
        mFadeScroller.forceFinished(true);
        invalidate();
    }

    private void startMoveScroll() {
        // only x is used, as progress in thousandths
        mMoveScroller.startScroll(0, 0, 1000, 0, MOVE_SCROLL_DURATION);
        // The invalidate schedules a draw, which calls computeScroll and keeps the animation
        // going.
        this.invalidate();
    }

    private void startFadeScroll() {
        // Same 0 to 1000 progress scale as the move phase, over the shorter fade duration.
        mFadeScroller.startScroll(0, 0, 1000, 0, FADE_SCROLL_DURATION);
        this.invalidate();
    }

}
