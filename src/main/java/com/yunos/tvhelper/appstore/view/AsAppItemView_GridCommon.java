/*
 * A grid tile whose height follows its width, keeping the image aspect ratio computed in the base
 * class. Its reset does nothing.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class AsAppItemView_GridCommon extends AsAppItemViewBase {

    public AsAppItemView_GridCommon(Context context) {
        super(context);
        constructor();
    }

    public AsAppItemView_GridCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsAppItemView_GridCommon(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever its mode, so the tile always takes its width from the
        // parent and subtracts horizontal padding.
        int vWidth = MeasureSpec.getSize(widthMeasureSpec) -
                getPaddingLeft() - getPaddingRight();
        // Worked example: a width of 320 with 10 pixels of padding on each side gives 300, times a
        // ratio of 0.667, which is 200, plus the top and bottom padding.
        int vHeight = Math.round(vWidth * mRatio) + getPaddingTop() + getPaddingBottom();

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(vHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void resetElements() {
    }
}
