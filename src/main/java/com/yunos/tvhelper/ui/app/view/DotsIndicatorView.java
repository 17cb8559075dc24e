/*
 * Draws mCount dots side by side, each one dot wide with one dot of gap, centred in the view, the
 * lit one in white. It follows a ViewPager through a page change listener that recomputes the lit
 * index and redraws; setViewPager must be called before any dots appear.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * A row of dots, one per page, the current page's dot lit. The pager may repeat its pages (a
 * looping banner): the lit dot is the current item modulo the dot count.
 */
public class DotsIndicatorView extends View {

    /**
     * Unselected dots are translucent white.
     */
    private static final int DOT_COLOR = Color.argb(0x66, 0xff, 0xff, 0xff);
    private static final int DOT_COLOR_SELECTED = Color.WHITE;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private int mCount;
    private int mSelected;

    private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public DotsIndicatorView(Context context) {
        super(context);
    }

    public DotsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotsIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * count is the number of distinct pages and may be smaller than the adapter count when pages
     * repeat.
     */
    public void setViewPager(ViewPager pager, int count) {
        AssertEx.logic(null != pager);
        AssertEx.logic(count > 0);
        // Unhooks any previous pager so only one pager drives the dots.
        clearViewPagerIf();
        mPager = pager;
        mCount = count;
        mPager.addOnPageChangeListener(mPageChangeListener);
        // Syncs with the current page at once, since the listener fires only on later changes.
        select(mPager.getCurrentItem());
        // The width depends on count, so a new count needs a new measure.
        requestLayout();
    }

    /**
     * Keeps mCount, so the dots stay drawn at their last state after the pager is cleared.
     */
    public void clearViewPagerIf() {
        if (null != mPager) {
            mPager.removeOnPageChangeListener(mPageChangeListener);
            mPager = null;
        }
    }

    private void select(int position) {
        // For example, 4 dots and position 9 light dot 1.
        mSelected = mCount > 0 ? position % mCount : 0;
        invalidate();
    }

    private int dotSize() {
        // Dot diameter of 6 dp converted to pixels.
        return Math.round(6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = dotSize();
        // Dots and gaps alternate: 3 dots of 6 px take 6 * 5 = 30 px.
        int w = mCount > 0 ? dot * (2 * mCount - 1) : 0;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dot + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        int dot = dotSize();
        float r = dot / 2.0f;
        // Centres the row horizontally within the full width.
        float left = (getWidth() - dot * (2 * mCount - 1)) / 2.0f;
        float cy = getHeight() / 2.0f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? DOT_COLOR_SELECTED : DOT_COLOR);
            // Dot i is centred at left + r + 2 * dot * i; with 6 px dots, dot 1 sits at left + 15.
            canvas.drawCircle(left + r + i * 2 * dot, cy, r, mPaint);
        }
    }
}
