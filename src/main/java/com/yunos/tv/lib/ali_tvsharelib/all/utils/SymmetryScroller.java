/*
 * Drives a 0 to 1 percent over time for two-sided animations such as a toggle. startScroll records
 * the start percent and time and sizes the run by the distance left. computeScroll advances the
 * percent through the interpolator from the uptime clock and raises a pending-update flag that
 * computePercent clears. setIsPositive and forceFinished end a run at once without a frame.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Moves a percent between 0 (negative side) and 1 (positive side) over a fixed duration for a
 * full sweep. Turning back midway takes the time of the distance left, so both directions run at
 * the same speed. A view calls computeScroll() each frame, and reads computePercent() while
 * needUpdate() is true.
 */
public class SymmetryScroller {
    private final int mDuration;
    private boolean mIsPositive;
    private float mPercent;
    /**
     * Percent when the current run began; the run interpolates from here to the side's end value.
     */
    private float mStartPercent;
    private long mStartTime;
    private long mScrollDuration;
    private boolean mIsScrolling;
    private boolean mNeedUpdate;
    private Interpolator mInterpolator = new LinearInterpolator();

    /** Starts on the negative side. */
    public SymmetryScroller(Context ctx, int duration) {
        this(duration, false);
    }

    public SymmetryScroller(int duration, boolean isPositive) {
        AssertEx.logic(duration > 0);
        mDuration = duration;
        mIsPositive = isPositive;
        mPercent = isPositive ? 1.0f : 0.0f;
    }

    public void startScroll(boolean positive) {
        startScroll(positive, true, null);
    }

    public void startScroll(boolean positive, Interpolator interpolator) {
        startScroll(positive, true, interpolator);
    }

    public void startScroll(boolean positive, boolean animation) {
        startScroll(positive, animation, null);
    }

    /** Without animation the percent jumps to the side at once. */
    public void startScroll(boolean positive, boolean animation, Interpolator interpolator) {
        mIsPositive = positive;
        mInterpolator = (interpolator != null) ? interpolator : new LinearInterpolator();
        float target = targetPercent();
        // A run of zero distance is skipped, but an update is still requested below.
        if (!animation || target == mPercent) {
            mPercent = target;
            mIsScrolling = false;
        } else {
            mStartPercent = mPercent;
            mStartTime = SystemClock.uptimeMillis();
            // With mDuration 300 and a turn back at 0.4 toward the positive side, the distance is
            // 0.6 and the run lasts 180 ms; the floor of 1 keeps a tiny distance from rounding to
            // 0 and dividing by zero in computeScroll.
            mScrollDuration = Math.max(1, Math.round(mDuration * Math.abs(target - mStartPercent)));
            mIsScrolling = true;
        }
        mNeedUpdate = true;
    }

    /** Puts the percent on that side at once; unlike startScroll, asks for no update. */
    public void setIsPositive(boolean positive) {
        mIsPositive = positive;
        mPercent = targetPercent();
        mIsScrolling = false;
    }

    public boolean isPositive() {
        return mIsPositive;
    }

    /** Advances the percent to the current time. */
    public void computeScroll() {
        if (!mIsScrolling) {
            return;
        }
        float frac = (SystemClock.uptimeMillis() - mStartTime) / (float) mScrollDuration;
        if (frac >= 1.0f) {
            frac = 1.0f;
            mIsScrolling = false;
        }
        float target = targetPercent();
        mPercent = mStartPercent + (target - mStartPercent) * mInterpolator.getInterpolation(frac);
        // When the run has ended the percent is set to the target exactly, since an interpolator
        // need not return exactly 1 at the end.
        if (!mIsScrolling) {
            mPercent = target;
        }
        mNeedUpdate = true;
    }

    public boolean needUpdate() {
        return mNeedUpdate;
    }

    /** The current percent; the pending update counts as taken. */
    public float computePercent() {
        mNeedUpdate = false;
        return mPercent;
    }

    public boolean isFinished() {
        return !mIsScrolling;
    }

    /** Stops where it is; no further update is pending. */
    public void forceFinished() {
        // The percent stays where it stopped, possibly between 0 and 1, while mIsPositive already
        // names the new side.
        mIsScrolling = false;
        mNeedUpdate = false;
    }

    private float targetPercent() {
        return mIsPositive ? 1.0f : 0.0f;
    }
}
