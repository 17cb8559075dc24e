/*
 * A frame that uses the picker background image and, after inflation, forces its layout params to
 * full parent width and to the background's minimum height.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.rc.R;

/**
 * auto-set height based on bg, width matches parent
 */

public class RcPickerView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    private boolean mOnFinishInflateCalled;

    public RcPickerView(Context context) {
        super(context);
        constructor();
    }

    public RcPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        setBackgroundResource(R.mipmap.rc_picker_bg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Edits the existing layout params in place, so the view must have been inflated into a
        // parent that gave it params. For a drawable with an intrinsic size, the minimum height is
        // that intrinsic height.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = getBackground().getMinimumHeight();
        }
    }
}
