package com.yunos.tvhelper.ui.localprojection.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Zoomable image view for pages inside a ViewPager. While the scale is above 1x, it keeps the
 * pager from taking drags, so they pan the image instead.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    // This is the scale factor for the trackball.
    private static final float PAN_RATE = 20;

    private boolean mEnableTrackballScroll;
    private long mNextChangePositionTime;


    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewPager mViewPagerParent = null;

    public void setViewPagerParent(ViewPager mViewPagerParent) {
        this.mViewPagerParent = mViewPagerParent;
    }

    public void setEnableTrackballScroll(boolean enableTrackballScroll) {
        mEnableTrackballScroll = enableTrackballScroll;
    }

    /**
     * Pans by the given delta, then calls center on both axes.
     */
    public void postTranslateCenter(float dx, float dy) {
        super.postTranslate(dx, dy);
        center(true, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The same check runs again in onTouchEvent, so the pager flag follows the current scale
        // on every event. With no pager set, touches pass straight through.
        if (mViewPagerParent != null) {
            if (getScale() > 1f) {
                // While zoomed in we ask the parent not to intercept
                // the touch events (the viewPager would try to do its scroll instead)
                mViewPagerParent.requestDisallowInterceptTouchEvent(true);
            } else {
                // Not zoomed in, so we allow the parent
                // ViewPager to use touch events if it needs to
                mViewPagerParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(event);
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mViewPagerParent != null) {
            if (getScale() > 1f) {
                // While zoomed in we ask the parent not to intercept
                // the touch events (the viewPager would try to do its scroll instead)
                mViewPagerParent.requestDisallowInterceptTouchEvent(true);
            } else {
                // Not zoomed in, so we allow the parent
                // ViewPager to use touch events if it needs to
                mViewPagerParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
