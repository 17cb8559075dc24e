/*
 * Posts a repeating runnable on the view's handler that moves to the next page every INTERVAL ms
 * and wraps to the first. Touch state from dispatchTouchEvent pauses paging without breaking the
 * chain, and attach/detach stop and resume the chain as long as auto scroll stays on.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page on its own every few seconds while auto scroll is on. A
 * touch holds it until the finger is lifted.
 */
public class AutoScrollViewpager extends ViewPager {

    /**
     * Milliseconds between page turns.
     */
    private static final int INTERVAL = 4000;

    private boolean mAutoScroll;
    private boolean mTouching;

    /**
     * Reposts itself after each run, so one post keeps the cycle going until mAutoScroll is
     * cleared or callbacks are removed.
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll) {
                return;
            }
            // With no adapter, one page, or a finger down, no page turns this round, but the next
            // check is still scheduled.
            if (!mTouching && null != getAdapter() && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Wraps to the first page: with 3 pages and item 2 current, next is 3, which is
                // out of range, so item 0 is shown.
                setCurrentItem(next < getAdapter().getCount() ? next : 0, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewpager(Context context) {
        super(context);
    }

    public AutoScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps repeated starts from running two chains at once.
        removeCallbacks(mScrollRunnable);
        mAutoScroll = true;
        postDelayed(mScrollRunnable, INTERVAL);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        removeCallbacks(mScrollRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (MotionEvent.ACTION_DOWN == action) {
            mTouching = true;
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            mTouching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending post while detached; mAutoScroll is kept, so onAttachedToWindow
        // restarts the cycle.
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }
}
