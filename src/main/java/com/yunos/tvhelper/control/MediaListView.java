/*
 * Wraps ListView so that touch interception can be turned off while child views need to keep the
 * whole gesture.
 */
package com.yunos.tvhelper.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MediaListView extends ListView {
	
	private boolean scrollDisable=false;

	public MediaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets child rows keep the gesture, so the list does not begin scrolling
		// itself.
		if(scrollDisable)
			return false;
		return super.onInterceptTouchEvent(ev);
	}
	/**
	 * 禁止listview拦截触摸事件
	 * */
	public void disableScroll(){
		this.scrollDisable=true;
	}
	/**
	 * 恢复listview拦截触摸事件
	 * */
	public void enableScroll(){
		this.scrollDisable=false;
	}

}
