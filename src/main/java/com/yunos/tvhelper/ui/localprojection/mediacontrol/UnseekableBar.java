/*
 * Seek bar that swallows every touch: onTouchEvent returns true without calling super, so the user
 * cannot drag it, while code can still set its progress.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnseekableBar extends AppCompatSeekBar {

    public UnseekableBar(Context context) {
        super(context);
        constructor(context);
    }

    public UnseekableBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context);
    }

    public UnseekableBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context);
    }

    private void constructor(Context context) {
    }

    /**
     * Returning true marks the event consumed, so the superclass drag handling never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
