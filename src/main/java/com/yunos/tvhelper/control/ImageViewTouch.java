/*
 * Adds ViewPager-aware touch handling to the zoomable ImageViewTouchBase. Whenever the image is
 * zoomed beyond scale 1, each touch event tells the parent pager not to intercept, so drags pan
 * the image; at scale 1 or below paging works normally. setViewPagerParent must be called for this
 * to take effect.
 */
package com.yunos.tvhelper.control;

import android.content.Context;
import com.yunos.tvhelper.ui.localprojection.control.ImageViewTouchBase;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewTouch extends ImageViewTouchBase {
    private boolean mEnableTrackballScroll;
    private long mNextChangePositionTime;
    private ViewPager mViewPagerParent = null;
	private static final float PAN_RATE = 20;

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTrackballScroll(boolean enable) {
        this.mEnableTrackballScroll = enable;
    }
    
    /**
     * Moves the image by dx, dy and then re-centres it on both axes, which can pull it back so
     * that part of the move is undone.
     */
    public void postTranslateCenter(float dx, float dy){
    	super.postTranslate(dx, dy);
    	center(true, true);
    }
    
    /**
     * Without this pager reference, the touch methods leave interception to the default behaviour.
     */
    public void setViewPagerParent(ViewPager v){
    	this.mViewPagerParent = v;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The check runs on every dispatched event, so zooming in or out mid-gesture changes who
    	// receives the following events.
    	boolean res;
    	if (mViewPagerParent != null) {
        	if (getScale() > 1.0f) {
        		mViewPagerParent.requestDisallowInterceptTouchEvent(true);
        	} else {
        		mViewPagerParent.requestDisallowInterceptTouchEvent(false);
        	}			
		}
    	res = super.dispatchTouchEvent(ev);
        return res;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// Repeats the dispatch check in case touch events reach this method without going through
		// dispatchTouchEvent.
		if (mViewPagerParent != null) {
			if (getScale() > 1.0f) {
				mViewPagerParent.requestDisallowInterceptTouchEvent(true);
			} else {
				mViewPagerParent.requestDisallowInterceptTouchEvent(false);
			}
		}
        return super.onTouchEvent(event);
    }
}
