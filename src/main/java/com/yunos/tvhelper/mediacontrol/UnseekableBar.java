/*
 * SeekBar that consumes every touch event without acting on it, so its progress can only be
 * changed from code and it works purely as a progress display; all three constructors end in the
 * same empty constructor hook.
 */
package com.yunos.tvhelper.mediacontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class UnseekableBar extends SeekBar {

    public UnseekableBar(Context context) {
        super(context);
        constructor(context);
    }

    public UnseekableBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context);
    }

    public UnseekableBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor(context);
    }

    private void constructor(Context context) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume all touches so the user cannot seek
        return true;
    }

}
