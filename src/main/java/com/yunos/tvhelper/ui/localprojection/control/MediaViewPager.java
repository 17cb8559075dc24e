/*
 * ViewPager whose paging can be switched off. While disabled, it neither intercepts its children's
 * touches nor handles touches itself, so swipes do not change pages. enableScroll restores the
 * normal ViewPager handling.
 */
package com.yunos.tvhelper.ui.localprojection.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * use the MediaViewPager cortl the viewpage
 *
 */
public class MediaViewPager extends ViewPager{

    private boolean scrollDisable = false;
	public MediaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollDisable) {
            return false;
        }
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN means the pager is not sent the rest of that gesture.
        if (scrollDisable) {
            return false;
        }
		return super.onTouchEvent(ev);
	}

    public void disableScroll() {
        scrollDisable = true;
    }

    public void enableScroll() {
        scrollDisable = false;
    }
}
