/*
 * A grid tile with the same width-driven height as the common grid tile. On reset it hides the
 * update flag and the status layer, so a reused tile does not keep an earlier app's state.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class AsAppItemView_GridFull extends AsAppItemViewBase {

    public AsAppItemView_GridFull(Context context) {
        super(context);
        constructor();
    }

    public AsAppItemView_GridFull(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsAppItemView_GridFull(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int vWidth = MeasureSpec.getSize(widthMeasureSpec) -
                getPaddingLeft() - getPaddingRight();
        // Height is the content width times mRatio plus vertical padding, then forced as EXACTLY
        // so children measure against that fixed height.
        int vHeight = Math.round(vWidth * mRatio) + getPaddingTop() + getPaddingBottom();

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(vHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void resetElements() {
        // Only these two elements are hidden; name text, name visibility and the image are left
        // for the caller to set again.
        mAppUpdateFlagView.setVisibility(GONE);
        mStatLayer.setVisibility(GONE);
    }
}
