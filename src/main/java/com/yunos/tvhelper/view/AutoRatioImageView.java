/*
 * An ImageView that derives one side from the other while measuring. When exactly one dimension
 * arrives as a fixed positive size and the other as zero, onMeasure rewrites the zero spec as an
 * exact size scaled by mRatio, then runs normal ImageView measurement. Any other combination
 * passes through unchanged and is reported through AssertEx.logic.
 */
package com.yunos.tvhelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

public class AutoRatioImageView extends ImageView {

    ///////////////////////////////////////////////////////////////////////////
    // constructor and init

    public AutoRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    public AutoRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public AutoRatioImageView(Context context) {
        super(context);
        constructor();
    }

    private void constructor() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // measurable logic

    private float mRatio = 1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int invalidIndex = 0;
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);

        int h = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // A do/while(false) serves as a breakable block: each break skips the remaining cases, so
        // a fixed width is never also tested against the height branch.
        do {
            if (0 < w && MeasureSpec.EXACTLY == wMode) {
                // Marked invalid first and cleared only when the height size is zero, so a fixed
                // width with any non-zero height stays invalid.
                invalidIndex = 1;

                if (0 != h) {
                    break;
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(w * mRatio),
                        MeasureSpec.EXACTLY);

                invalidIndex = 0;
                break;
            }

            if (0 < h && MeasureSpec.EXACTLY == hMode) {
                invalidIndex = 2;

                if (0 != w) {
                    break;
                }

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(h / mRatio),
                        MeasureSpec.EXACTLY);

                invalidIndex = 0;
                break;
            }

            invalidIndex = 3;
        } while (false);

        AssertEx.logic("please check layout param, seems not proper for this view"
                + ", invalid index: " + invalidIndex
                , 0 == invalidIndex);

        // Receives the rewritten spec on success and the original specs otherwise.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
