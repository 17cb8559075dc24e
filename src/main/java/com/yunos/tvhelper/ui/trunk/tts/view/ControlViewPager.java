/*
 * Filters touch events before ViewPager sees them: the x of each ACTION_DOWN is kept, and a later
 * move to the left of it is withheld from both interception and touch handling whenever the
 * listener's canGoRight is false, so the pager never starts that drag.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The statement pager. A swipe towards the next statement is let through only while the page
 * says the user may go right (the current statement is recorded); going back is always allowed.
 */
public class ControlViewPager extends ViewPager {

    private IControlActions mActionListener;
    private float mDownX;

    public ControlViewPager(Context context) {
        super(context);
    }

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControlActionListener(IControlActions listener) {
        mActionListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A finger moving left asks for the next page.
     */
    private boolean isBlocked(MotionEvent ev) {
        if (MotionEvent.ACTION_DOWN == ev.getActionMasked()) {
            mDownX = ev.getX();
            return false;
        }
        // Down at x=300 then a move to 250 is blocked while canGoRight is false; a move to 320
        // passes. Without a listener nothing is blocked, and setCurrentItem calls never pass
        // through this check.
        if (MotionEvent.ACTION_MOVE == ev.getActionMasked() && ev.getX() < mDownX) {
            return null != mActionListener && !mActionListener.canGoRight();
        }
        return false;
    }
}
