/*
 * A LinearLayout for a waiting indicator that can swallow all touches while it is shown.
 * blockTouchEvent sets a flag that both touch hooks read, and it switches the background between
 * the dialog_mask color and transparent. show sets that mode and makes the view visible; hide only
 * removes the view.
 */
package com.yunos.tvhelper.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.yunos.tvhelper.R;

public class WaitingIconView extends LinearLayout {

    private boolean mBlockTouchEvent = false;

    ///////////////////////////////////////////////////////////////////////////

    public WaitingIconView(Context context) {
        super(context);
    }

    public WaitingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WaitingIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While blocking, every event is intercepted from the children and then consumed by
     * onTouchEvent, so touches reach neither the children nor the views behind.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mBlockTouchEvent ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mBlockTouchEvent ? true : super.onTouchEvent(event);
    }

    public void blockTouchEvent(boolean bBlock) {
        mBlockTouchEvent = bBlock;
        setBackgroundColor(mBlockTouchEvent ? getContext().getResources().getColor(R.color.dialog_mask) : Color.TRANSPARENT);
    }

    public void show(boolean bBlock) {
        blockTouchEvent(bBlock);
        setVisibility(View.VISIBLE);
    }

    public void show() {
        show(false);
    }

    /**
     * Leaves the blocking flag and background as they are; the next show call resets them.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

}
