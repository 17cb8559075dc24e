/*
 * A frame whose first child is a remote-control button; clicking it opens the remote control for
 * the hosting activity. The panel also reports the width left beside that button and half of it as
 * a scroll step.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class NowbarPanel_rc extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarPanel_rc(Context context) {
        super(context);
        constructor();
    }

    public NowbarPanel_rc(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarPanel_rc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child 0 is taken as the button, and its layout params must be MarginLayoutParams for
        // getRcViewWidth.
        mRcView = getChildAt(0);
        mRcView.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRcView == v) {
                // Casts the context, so this panel must be inflated with a BaseActivity context.
                UiApiBu.rc().openRc((BaseActivity) getContext());
            } else {
                AssertEx.logic(false);
            }
        }
    };

    /**
     * Valid only after a measure pass. Example: measured width 1080 and a 160-wide button with 20
     * margins on each side give 1080 - 200 = 880.
     */
    public int getBizPanelWidth() {
        return getMeasuredWidth() - getRcViewWidth();
    }

    /**
     * Half the remaining width; with the numbers above, 880 / 2 = 440.
     */
    public int getScrollAmount() {
        return (getMeasuredWidth() - getRcViewWidth()) / 2;
    }

    private int getRcViewWidth() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRcView.getLayoutParams();
        return lp.leftMargin + mRcView.getMeasuredWidth() + lp.rightMargin;
    }

    private View mRcView;
}
