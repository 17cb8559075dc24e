/*
 * Splits mSpace between the left and right insets so that every column gives up the same total
 * width.
 */
package com.yunos.tvhelper.ui.hotmovie.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of spanCount columns: space between columns and between rows, none on
 * the outer edges, each column keeping the same width.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mSpanCount;

    public GridItemDecoration(int space, int spanCount) {
        mSpace = space;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % mSpanCount;
        // With space 30 and 3 columns, the left/right insets are 0/20 for column 0, 10/10 for
        // column 1 and 20/0 for column 2. Each column loses 20, and the gap between neighbours is
        // always 30.
        outRect.left = column * mSpace / mSpanCount;
        outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;
        // Only rows after the first get a top gap, so no space appears above the grid.
        if (position >= mSpanCount) {
            outRect.top = mSpace;
        }
    }
}
