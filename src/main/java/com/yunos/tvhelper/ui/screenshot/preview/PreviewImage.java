/*
 * Image view whose height is always 9/16 of the width it is offered, giving a 16:9 box whatever
 * the picture's own shape.
 */
package com.yunos.tvhelper.ui.screenshot.preview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class PreviewImage extends AppCompatImageView {

    private final int MAX_WIDTH = 960;
    private final int WIDTH_SCALE = 16;
    private final int HEIGHT_SCALE = 9;

    public PreviewImage(Context context) {
        super(context);
    }

    public PreviewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Calculate the width / height
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is the spec size whatever its mode, so 1080 gives height 9720 / 16 = 607 after
        // integer division, replacing the size super.onMeasure set.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = width * HEIGHT_SCALE / WIDTH_SCALE;
        this.setMeasuredDimension(width, height);
    }

}
