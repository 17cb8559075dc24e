/*
 * Builds a horizontal row of two children, and tapping either child opens the remote-control
 * group. The row is measured to the width of one child, which is the wider of the two, and it
 * slides between them by scrolling. The layout fixes the child order, with index 0 as mViewRight
 * and index 1 as mViewCenter, and onFinishInflate must run before the first measure.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class NowbarRcView extends LinearLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarRcView(Context context) {
        super(context);
        constructor();
    }

    public NowbarRcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarRcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mViewRight = (ViewGroup) getChildAt(0);
        mViewRight.setOnClickListener(mClickListener);

        mViewCenter = getChildAt(1);
        mViewCenter.setOnClickListener(mClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured without a width limit, and then both get the larger width through
        // their layout params.
        mViewRight.measure(MeasureSpec.UNSPECIFIED, heightMeasureSpec);
        mViewCenter.measure(MeasureSpec.UNSPECIFIED, heightMeasureSpec);

        // both children take the width of the wider one
        final int width = Math.max(mViewRight.getMeasuredWidth(), mViewCenter.getMeasuredWidth());
        mViewRight.getLayoutParams().width = width;
        mViewCenter.getLayoutParams().width = width;

        // The row is forced to exactly one child's width, so the second child lies past the
        // visible edge. For example, child widths of 80 and 120 make both children 120 wide and
        // the row 120 wide.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void updatePercent(final float percent) {
        // A percent of 1 gives scrollX 0 and shows the first child, while 0 scrolls a full width
        // to the second child. For example, a width of 120 and a percent of 0.25 give a scrollX of
        // 90.
        setScrollX(Math.round((1 - percent) * getWidth()));
    }

    public int getShowWidth() {
        // Returns the measured width of mViewRight's first child, not the row's width, so
        // mViewRight must have at least one child.
        return mViewRight.getChildAt(0).getMeasuredWidth();
    }

    private ViewGroup mViewRight;

    private View mViewCenter;

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViewRight == v || mViewCenter == v) {
                NowbarUtils.reportClickBtn("remote_control");
                UiApiBu.rc().openRcGroup((BaseActivity) getContext());
            } else {
                AssertEx.logic(false);
            }
        }
    };
}
