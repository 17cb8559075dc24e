/*
 * A FrameLayout drawn with the mask_bg drawable that swallows every touch it receives, so views
 * behind it do not react while it is shown.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.acctyk.biz.R;

public class YkLoginMaskView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public YkLoginMaskView(Context context) {
        super(context);

        constructor();
    }

    public YkLoginMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor();
    }

    public YkLoginMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        constructor();
    }

    /**
     * All three constructors call this, so inflated instances and instances built in code get the
     * same background.
     */
    private void constructor() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.mask_bg));
    }

    private boolean mOnFinishInflateCalled;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;
    }

    /**
     * Returning true consumes each event, including ACTION_DOWN. This keeps the rest of the
     * gesture on this view and away from the views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // do not pass down
        return true;
    }

}
