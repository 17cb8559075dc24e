/*
 * Shows a button whose progress image spins while work is in progress, using a linear Scroller as
 * a repeating one-second clock instead of an Animator. showProgress starts a 1000 ms scroll, and
 * the invalidate calls drive computeScroll on each frame, which turns the elapsed position into an
 * angle for both images. When a cycle ends, computeScroll restarts it. hideProgress stops the
 * clock and hides the progress image. The child views are looked up in onFinishInflate, so the
 * show and hide calls need inflation to have finished.
 */
package com.yunos.tvhelper.ui.trunk.devpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;

public class DevpickerBtnView extends FrameLayout {
    /**
     * One full turn takes this many milliseconds. showProgress also uses 1000 as the scroll
     * distance, so currX equals the elapsed milliseconds.
     */
    private static final int PER_CIRCLE_DURATION = 1000;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Never scrolls a view; its only purpose is to count elapsed time, and the linear interpolator
     * gives a constant spin speed.
     */
    private Scroller mProgScroller = new Scroller(//
            LegoApp.ctx(), new LinearInterpolator());
    private View mFgImg, mProgImg;

    public DevpickerBtnView(Context context) {
        super(context);
        constructor();
    }

    public DevpickerBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public DevpickerBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgImg = findViewById(R.id.devpicker_btn_prog);
        mFgImg = findViewById(R.id.devpicker_btn_fg);
        // Starts with the spinner idle and hidden; this call also needs mProgImg to be already
        // found.
        hideProgress();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!mProgScroller.isFinished()) {
            if (mProgScroller.computeScrollOffset()) {
                // For example, 250 ms into a cycle currX is 250, so percent is 0.25 and both
                // images rotate 90 degrees.
                float percent = mProgScroller.getCurrX() / (float) PER_CIRCLE_DURATION;
                // Asking for another draw makes the framework call computeScroll again, which
                // keeps the rotation going frame by frame.
                invalidate();
                mProgImg.setRotation(percent * 360); // TODO: animate
                mFgImg.setRotation(percent * 360); // TODO: animate
            }

            // Restarting from 0 at 360 degrees looks the same as 0 degrees, so the spin appears
            // continuous.
            if (mProgScroller.isFinished()) { // repeat by restarting new scroller
                showProgress();
            }
        }
    }

    public void showProgress() {
        // Does nothing while a cycle is already running, so repeated calls don't snap the rotation
        // back to 0.
        if (mProgScroller.isFinished()) {
            mProgScroller.startScroll(/*startX*/0, 0,//
                    /*dx*/1000, /*dy*/0, PER_CIRCLE_DURATION);    // by default view center, so rotate per 1sec
            invalidate();
            mProgImg.setVisibility(VISIBLE);
        }
    }

    public void hideProgress() {
        // Stops the clock so computeScroll stops rotating and stops restarting it.
        mProgScroller.forceFinished(true);
        invalidate();
        mProgImg.setVisibility(GONE);
    }
}
