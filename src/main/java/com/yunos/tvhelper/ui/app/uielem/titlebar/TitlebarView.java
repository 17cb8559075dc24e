/*
 * A centered, horizontal LinearLayout that measures the titlebar at a fixed height. It gives its
 * left and right containers the same width so the middle stays centered, with each capped at two
 * fifths of the bar's width. It can also draw a divider along its bottom edge. setTitlebarHeight
 * must be called before the first measure.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class TitlebarView extends LinearLayout {

    private ViewGroup mLContainer;
    private ViewGroup mRContainer;

    private int mHeight;

    private Drawable mDividerDrawable;
    private Rect mRect = new Rect();

    private String tag() {
        return LogEx.tag(this);
    }

    public TitlebarView(Context context) {
        super(context);
        constructor();
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitlebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);
        // ViewGroups skip onDraw by default; this keeps it running so the divider is drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLContainer = (ViewGroup)findViewById(R.id.titlebar_left_container);
        mRContainer = (ViewGroup)findViewById(R.id.titlebar_right_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AssertEx.logic(mHeight > 0);

        final int w = MeasureSpec.getSize(widthMeasureSpec);

        AssertEx.logic("invalid width measure spec:" + MeasureSpec.toString(widthMeasureSpec),
                MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)
                && w >= 0);

        // A width spec of 0 is UNSPECIFIED mode with size 0, which lets each container report its
        // natural width.
        mLContainer.measure(0, heightMeasureSpec);
        mRContainer.measure(0, heightMeasureSpec);

        int minWidth = Math.max(mLContainer.getMeasuredWidth(), mRContainer.getMeasuredWidth());
        // Example: for a width of 1000, with the left container wanting 300 and the right 500,
        // both become min(500, 1000*2/5 = 400) = 400.
        minWidth = Math.min(minWidth, w * 2/5);

        mLContainer.getLayoutParams().width = minWidth;
        mRContainer.getLayoutParams().width = minWidth;

        // The parent's height spec is ignored; the bar is always exactly mHeight tall.
        super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != mDividerDrawable) {
            mRect.left = 0;
            // The divider fills a strip divider_size pixels high along the bottom of the bar.
            mRect.top = getHeight() - getResources().getDimensionPixelSize(R.dimen.divider_size);
            mRect.right = getRight();
            mRect.bottom = getHeight();

            mDividerDrawable.setBounds(mRect);
            mDividerDrawable.draw(canvas);
        }
    }

    public void setTitlebarHeight(int height) {
        AssertEx.logic(height > 0);
        mHeight = height;
    }

    public void setTitlebarDivider(Drawable drawable) {
        AssertEx.logic(null != drawable);
        mDividerDrawable = drawable;
        // Invalidating makes the new divider show without waiting for another redraw.
        invalidate();
    }

}
