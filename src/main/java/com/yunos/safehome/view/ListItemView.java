/*
 * A RelativeLayout whose height is forced to a fixed fraction of the width it is offered during
 * measurement, so the item keeps one aspect ratio at any width.
 */
package com.yunos.safehome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class ListItemView extends RelativeLayout {
    private static String TAG = "MyImageView";
    /**
     * Height-to-width ratio used by onMeasure.
     */
    private static float  mRatio = 0.6358f;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemView(Context context) {
        super(context);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, "widthMeasureSpec " + widthMeasureSpec);
        int imgWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is ignored; height is width times the ratio, rounded, and is
        // passed as EXACTLY so children see a fixed height, e.g. width 1000 gives round(635.8) =
        // 636.
        int newHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.round(imgWidth
                * mRatio), View.MeasureSpec.EXACTLY);
              
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
