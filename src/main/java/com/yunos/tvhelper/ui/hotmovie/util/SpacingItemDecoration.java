/*
 * Adds mSpace to the right of every item except the last, so in a horizontal list the gaps fall
 * only between items.
 */
package com.yunos.tvhelper.ui.hotmovie.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a fixed gap between the items of a horizontal list (after every item but the last).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpacingItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A single item, a missing adapter or a view with no position (-1) gets no gap.
        if (position >= 0 && adapter != null && position < adapter.getItemCount() - 1) {
            outRect.right = mSpace;
        }
    }
}
