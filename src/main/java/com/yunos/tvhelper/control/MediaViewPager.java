/*
 * Wraps ViewPager so that swiping between pages can be turned off; while disabled it neither
 * intercepts nor consumes touches, leaving gestures to its children.
 */
package com.yunos.tvhelper.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MediaViewPager extends ViewPager {
	
	private boolean scrollDisable=false;

	public MediaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(scrollDisable)
			return false;
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false when disabled means the pager consumes no touch, so any drag reaching it
		// will not move between pages.
		if(scrollDisable)
			return false;
		else
			return super.onTouchEvent(ev);
	}
	/**
	 * 禁止viewpager的scroll响应
	 * */
	public void disableScroll(){
		this.scrollDisable=true;
	}
	/**
	 * 使viewpager可以左右滑动
	 * */
	public void enableScroll(){
		this.scrollDisable=false;
	}

}
