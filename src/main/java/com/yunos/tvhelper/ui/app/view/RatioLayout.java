/*
 * Before the FrameLayout measures, both measure specs are rewritten to exact sizes derived from
 * one side and mRatio, so children see a fixed box. With a ratio of 0 or less the incoming specs
 * pass through unchanged.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps its sides in a ratio: with byWidth the height is ratio percent of the
 * width (40 makes 1000 x 400), else the width is ratio percent of the height. A ratio of 0 leaves
 * the size to the layout.
 */
public class RatioLayout extends FrameLayout {

    private int mRatio;
    /**
     * Height follows width unless set otherwise.
     */
    private boolean mByWidth = true;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A ratio of 0 or less turns the fixed ratio off.
     */
    public void setRatio(int ratio, boolean byWidth) {
        mRatio = ratio;
        mByWidth = byWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio > 0) {
            if (mByWidth) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Integer arithmetic truncates: a width of 333 with ratio 40 gives 13320 / 100 =
                // 133.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * mRatio / 100, MeasureSpec.EXACTLY);
                // The width is fixed to the spec size whatever the incoming mode.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // Mirror case: a height of 400 with ratio 250 gives a width of 1000.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * mRatio / 100, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
