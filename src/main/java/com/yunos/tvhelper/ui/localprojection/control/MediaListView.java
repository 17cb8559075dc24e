/*
 * ListView whose touch interception can be switched off. While disableScroll is in effect,
 * onInterceptTouchEvent returns false, so touches reach the child views instead of starting a list
 * scroll. enableScroll restores the normal handling.
 */
package com.yunos.tvhelper.ui.localprojection.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MediaListView extends ListView{
    private boolean scrollDisable = false;

    public MediaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollDisable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void disableScroll() {
        scrollDisable = true;
    }

    public void enableScroll() {
        scrollDisable = false;
    }
}
