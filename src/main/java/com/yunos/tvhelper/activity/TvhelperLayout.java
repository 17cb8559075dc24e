/*
 * Base layout that slides the now bar container in and out from the bottom while shrinking the
 * content container so the two do not overlap. A SymmetryScroller produces the animation's
 * progress: computeScroll reads it on each draw pass and applies it through setNowbarPercent. That
 * method moves the bar by scrolling it and moves the content by changing its bottom margin. The
 * show and hide calls either start this animation or jump straight to the final state.
 */
package com.yunos.tvhelper.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.tvhelper.R;

public class TvhelperLayout extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public TvhelperLayout(Context context) {
        super(context);
        constructor();
    }

    public TvhelperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public TvhelperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }


    private void constructor() {
        mSymmetryScroll = new SymmetryScroller(getContext(), 500);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both containers must be present in the inflated children; setNowbarPercent uses them
        // without null checks.
        mContentContainer = this.findViewById(R.id.content_container);
        mNowbarContainer = this.findViewById(R.id.nowbar_container);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        mSymmetryScroll.computeScroll();

        // invalidate() asks for another draw, which calls computeScroll again, so progress keeps
        // updating each frame until the scroller stops reporting updates.
        if (mSymmetryScroll.needUpdate()) {
            float percent = mSymmetryScroll.computePercent();
            this.invalidate();
            setNowbarPercent(percent);
        }
    }

    public void showNowbar(boolean bSmoothly) {
        LogEx.i(tag(), "smoothly: " + bSmoothly);

        // The non-smooth branch stops any running animation and records the direction before
        // jumping straight to fully shown.
        if (bSmoothly) {
            mSymmetryScroll.startScroll(true);
            invalidate();
        } else {
            mSymmetryScroll.forceFinished();
            mSymmetryScroll.setIsPositive(true);
            setNowbarPercent(1);
        }
    }

    public void hideNowbar(boolean bSmoothly) {
        LogEx.i(tag(), "smoothly: " + bSmoothly);

        if (bSmoothly) {
            mSymmetryScroll.startScroll(false);
            invalidate();
        } else {
            mSymmetryScroll.forceFinished();
            mSymmetryScroll.setIsPositive(false);
            setNowbarPercent(0);
        }
    }

    /**
     * Maps percent (0 is hidden, 1 is shown) to the bar's scroll offset and the content's bottom
     * margin. With a measured height of 120, a shadow of 10 and percent 0.25, the bar scrolls to
     * y=-90 and is drawn 90 px lower, and the margin is 30-10=20. At 1 the scroll is 0 and the
     * margin is 110, and at 0 the scroll is -120 and the margin is -10.
     */
    private void setNowbarPercent(float percent) {
        // The first call can come before layout, so measure(0,0) with UNSPECIFIED specs gives the
        // bar its natural height. The shadow height is read only on this branch.
        if (mNowbarContainer.getMeasuredHeight() <= 0) {
            mNowbarContainer.measure(0, 0);
            mNowbarTopShadowHeight = getNowbarTopShadowHeight();
        }

        mNowbarContainer.scrollTo(0,
                -Math.round(mNowbarContainer.getMeasuredHeight() * (1 - percent)));

        MarginLayoutParams mlp = (MarginLayoutParams)mContentContainer.getLayoutParams();
        // The shadow height is subtracted so the content reaches under the bar's transparent top
        // shadow instead of stopping above it.
        mlp.bottomMargin = Math.round(mNowbarContainer.getMeasuredHeight() * percent)
                - mNowbarTopShadowHeight;
        mContentContainer.requestLayout();
    }

    /**
     * Reads the top padding of the nine-patch background on the nowbar view, which is taken as the
     * shadow height; the cast requires that background to be a NinePatchDrawable.
     */
    private int getNowbarTopShadowHeight() {
        View nowbarView = mNowbarContainer.findViewById(R.id.nowbar);
        NinePatchDrawable drawable = (NinePatchDrawable)nowbarView.getBackground();
        Rect paddingRect = new Rect();
        drawable.getPadding(paddingRect);
        LogEx.i(tag(), "padding rect: " + paddingRect);
        return paddingRect.top;
    }


    private View mContentContainer;
    private View mNowbarContainer;
    private SymmetryScroller mSymmetryScroll;
    private int mNowbarTopShadowHeight;

}
