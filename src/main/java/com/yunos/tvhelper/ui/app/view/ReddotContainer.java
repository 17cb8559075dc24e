/*
 * Draws its children normally and then, when the flag is set, a red circle tucked into its top
 * right corner. showReddot and hideReddot only flip the flag and ask for a redraw.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that can draw a red dot over its top right corner, to tell of something new.
 */
public class ReddotContainer extends FrameLayout {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowReddot;

    public ReddotContainer(Context context) {
        super(context);
        constructor();
    }

    public ReddotContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ReddotContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        mPaint.setColor(Color.RED);
        // Clears the ViewGroup default that skips its own drawing.
        setWillNotDraw(false);
    }

    public void showReddot() {
        mShowReddot = true;
        invalidate();
    }

    public void hideReddot() {
        mShowReddot = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dot is drawn after the children so it stays on top of them.
        super.dispatchDraw(canvas);
        if (mShowReddot) {
            // A radius of 4 dp.
            float r = 4 * getResources().getDisplayMetrics().density;
            // The circle touches the top and right edges: with a width of 100 and r = 8 its centre
            // is (92, 8).
            canvas.drawCircle(getWidth() - r, r, r, mPaint);
        }
    }
}
