/*
 * Puts a fixed top gap on list rows, so rows are set apart while the list itself starts flush.
 */
package com.yunos.tvhelper.ui.localprojection.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given size above every row of a vertical list but the first.
 */
public class ItemVerticalDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public ItemVerticalDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and views with no adapter position (-1) keep a zero top offset.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = mSpace;
        }
    }
}
