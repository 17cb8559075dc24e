/*
 * Measures the start time and duration with SystemClock.uptimeMillis, so changes to the wall clock
 * do not move the progress. Nothing advances it on its own; the owner calls isFinished or
 * getProgress during its own draw pass. isFinished latches the finished flag the first time it
 * sees that the duration has elapsed.
 */
package com.youku.raptor.framework.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * An animation clock polled from draw(): start it with a duration, then read the progress each
 * frame. It reports finished once the duration has passed; both flags can be forced, e.g. to
 * cancel or to re-arm it.
 */
public class SimpleAnimator {
    private Interpolator mInterpolator;
    private long mStartTime;
    private long mDuration;
    private boolean mStarted;
    private boolean mFinished;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start(long duration) {
        // A negative duration becomes 0, and a zero duration finishes at once, so getProgress
        // returns 1 right away.
        mDuration = Math.max(0, duration);
        mStartTime = SystemClock.uptimeMillis();
        mStarted = true;
        mFinished = mDuration == 0;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public boolean isFinished() {
        if (mStarted && !mFinished && SystemClock.uptimeMillis() - mStartTime >= mDuration) {
            mFinished = true;
        }
        return mFinished;
    }

    public void forceStarted(boolean started) {
        mStarted = started;
    }

    public void forceFinished(boolean finished) {
        // Forcing finished to false after the duration has passed lasts only until the next
        // isFinished call, which sets it again while the animator is started.
        mFinished = finished;
    }

    /** Linear progress from 0 to 1; 1 once finished, 0 before start. */
    public float getProgress() {
        if (!mStarted) {
            return mFinished ? 1f : 0f;
        }
        if (isFinished() || mDuration == 0) {
            return 1f;
        }
        // Started at 1000 with duration 400, at 1100 this gives 100/400 = 0.25.
        float p = (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration;
        return Math.max(0f, Math.min(1f, p));
    }

    /** The progress passed through the interpolator (linear without one). */
    public float getInterpolation() {
        float p = getProgress();
        return mInterpolator == null ? p : mInterpolator.getInterpolation(p);
    }
}
