/*
 * getItemOffsets reserves mDividerSize pixels to the right of and below each cell, except on the
 * last column and the last row, and onDraw fills that reserved room with the paint. Both use the
 * same position-based tests, so the painted bars line up with the gaps. Any layout manager other
 * than GridLayoutManager counts as one column; every cell is then in the last column, and only
 * horizontal bars appear.
 */
package com.yunos.tvhelper.ui.hotmovie.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws dividers of the given thickness and colour between the cells of a grid: one on the right
 * of each cell but the last column, one below each cell but the last row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mDividerSize;
    private final Paint mPaint;

    public DividerGridItemDecoration(Context context, int dividerSize, int color) {
        mDividerSize = dividerSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return (lm instanceof GridLayoutManager) ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    private boolean isLastColumn(int position, int spanCount) {
        // This test uses the position: with 3 columns, positions 2, 5 and 8 are last in their
        // rows.
        return (position + 1) % spanCount == 0;
    }

    private boolean isLastRow(int position, int spanCount, int itemCount) {
        // Start of the last row: 10 items in 3 columns leave 1 over, so the last row starts at 9.
        // 9 items leave 0, so a full last row starts at 6.
        int lastRowStart = itemCount - ((itemCount % spanCount == 0) ? spanCount : itemCount % spanCount);
        return position >= lastRowStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A negative position means the view has no adapter position, as while it is being
        // removed, and such a view gets no offsets.
        if (position < 0 || parent.getAdapter() == null) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        outRect.set(0, 0,
                isLastColumn(position, spanCount) ? 0 : mDividerSize,
                isLastRow(position, spanCount, itemCount) ? 0 : mDividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0) {
                continue;
            }
            if (!isLastColumn(position, spanCount)) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mDividerSize,
                        child.getBottom(), mPaint);
            }
            if (!isLastRow(position, spanCount, itemCount)) {
                // The bar runs mDividerSize past the cell's right edge, so it also covers the
                // corner where it meets the vertical bar.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + mDividerSize,
                        child.getBottom() + mDividerSize, mPaint);
            }
        }
    }
}
