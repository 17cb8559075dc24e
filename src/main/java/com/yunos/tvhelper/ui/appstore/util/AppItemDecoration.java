/*
 * Draws a thin divider after every item of a RecyclerView using a linear layout. getItemOffsets
 * reserves mSize pixels after each item, and onDraw paints a rectangle of that size into the
 * reserved gap. Both use the same orientation test, so the space and the paint always line up.
 */
package com.yunos.tvhelper.ui.appstore.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A one-dp divider of the given colour after each item of a list, below it in a vertical list and
 * to its right in a horizontal one.
 */
public class AppItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mOrientation;
    /**
     * Divider thickness in pixels, at least 1. On a display where 1dp works out to 0.75px, the
     * cast gives 0 and Math.max raises it to 1, so the divider never disappears.
     */
    private final int mSize;

    public AppItemDecoration(Context ctx, int color, int orientation) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mOrientation = orientation;
        // applyDimension uses the display density, so on a 3x screen 1dp becomes 3px.
        mSize = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                ctx.getResources().getDisplayMetrics()));
    }

    /**
     * Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal. The gap is
     * added after every item, including the last one.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    /**
     * Paints into the gap reserved by getItemOffsets, running from each visible child's bottom
     * edge (or right edge) for mSize pixels and spanning the parent's padded width (or height). It
     * runs in onDraw, so the divider sits under the items.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
