/*
 * Holds a page's nowbar, slides it in and out vertically, and hides it while content scrolls.
 * enter and leave start the SymmetryScroller toward shown or hidden. computeScroll runs on each
 * draw, advances the scroller and sets translationY to height × (1 − percent), so percent 1 shows
 * the bar in place and percent 0 pushes it down by its full height. MyBehavior takes part in a
 * CoordinatorLayout's vertical nested scrolls and calls leave or enter from the scroll direction.
 * Every move needs at least one child.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;

public class PageNowbarContainer extends FrameLayout {

    private static final int ANIM_DURATION = 300;

    private SymmetryScroller mSymScroller = new SymmetryScroller(ANIM_DURATION, true);

    private String tag() {
        return LogEx.tag(this);
    }

    public PageNowbarContainer(Context context) {
        super(context);
        constructor();
    }

    public PageNowbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PageNowbarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // The invalidate here keeps computeScroll running frame by frame until needUpdate is
        // false. For example, with height 120 and percent 0.25, translationY is 120 × 0.75 = 90.
        mSymScroller.computeScroll();
        if (mSymScroller.needUpdate()) {
            float percent = mSymScroller.computePercent();
            invalidate();
            setTranslationY(getHeight() * (1.0f - percent));
        }
    }

    public void enter() {
        // The isPositive check means repeated enter calls while the bar is already entering or
        // shown do not restart the animation; leave mirrors this.
        if (0 < getChildCount() && !mSymScroller.isPositive()) {
            mSymScroller.startScroll(true, true);
            invalidate();
            ((View) getParent()).invalidate();
        }
    }

    public void leave() {
        if (0 < getChildCount() && mSymScroller.isPositive()) {
            mSymScroller.startScroll(false, true);
            invalidate();
            ((View) getParent()).invalidate();
        }
    }

    private void constructor() {

    }

    private boolean mOnFinishInflateCalled;

    /**
     * The two-argument constructor lets the behaviour be created from a layout_behavior attribute
     * in XML.
     */
    public static class MyBehavior extends CoordinatorLayout.Behavior<PageNowbarContainer> {

        public MyBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyBehavior() {
            super();
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                @NonNull PageNowbarContainer child, @NonNull View directTargetChild,
                @NonNull View target, int nestedScrollAxes, int type) {
            // Accepts only vertical nested scrolls, and only when the nowbar has content; a
            // refused scroll produces no onNestedScroll calls for this child.
            return 0 < child.getChildCount() && 0 != (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL);
        }

        @Override
        public void onNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout,
                @NonNull PageNowbarContainer child, @NonNull View directTargetChild,
                @NonNull View target, int nestedScrollAxes, int type) {
            super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild,
                    target, nestedScrollAxes, type);

            LogEx.d(child.tag(), "target: " + ViewUtil.easyViewStr(target));
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                @NonNull PageNowbarContainer child, @NonNull View target,
                int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            super.onNestedScroll(coordinatorLayout, child, target,
                    dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

            // The consumed distance is checked first: positive dy means the content moved toward
            // its end, so the bar hides, and negative shows it. The unconsumed distance counts
            // only when nothing was consumed, for example dyConsumed 0 and dyUnconsumed −15 at the
            // top of a list still calls enter.
            if (0 < child.getChildCount()) {
                if (0 < dyConsumed) {
                    child.leave();
                } else if (0 > dyConsumed) {
                    child.enter();
                } else if (0 < dyUnconsumed) {
                    child.leave();
                } else if (0 > dyUnconsumed) {
                    child.enter();
                }
            }
        }
    }

}
