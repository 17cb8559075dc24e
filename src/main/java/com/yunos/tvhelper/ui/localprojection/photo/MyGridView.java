/*
 * A GridView with a public flag that is set from the start of a measure pass until the next
 * layout. An adapter's getView can read it to tell apart the cells built only for measuring.
 */
package com.yunos.tvhelper.ui.localprojection.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that says when it is measuring, so adapters can skip binding (and loading images
 * for) the cells it builds only to measure.
 */
public class MyGridView extends GridView {
    public boolean isOnMeasure;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super so that getView calls made while measuring already see it. A measure
        // pass not followed by a layout leaves it set.
        isOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared before super, so cells built during layout are bound normally.
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
