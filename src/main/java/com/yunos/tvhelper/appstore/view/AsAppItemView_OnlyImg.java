/*
 * A tile that shows only the app image, sized to exactly the expected image dimensions plus its
 * padding. Its reset does nothing.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class AsAppItemView_OnlyImg extends AsAppItemViewBase {

    public AsAppItemView_OnlyImg(Context context) {
        super(context);
        constructor();
    }

    public AsAppItemView_OnlyImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsAppItemView_OnlyImg(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void resetElements() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored, so the view is always the resource-defined image size; for
        // example, 300 by 200 with 5 pixels of padding on every side measures 310 by 210.
        int vW = mImgExpectedW + getPaddingLeft() + getPaddingRight();
        int vH = mImgExpectedH + getPaddingTop() + getPaddingBottom();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(vW, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(vH, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
