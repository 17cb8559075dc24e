/*
 * Spaces list rows with a bottom offset on each child.
 */
package com.yunos.tvhelper.ui.remoteassistant.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space pixels below every row of a vertical list but the last.
 */
public class VerticalItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public VerticalItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 3 items, positions 0 and 1 get the gap and 2 gets none; -1 (no position) and an
        // absent adapter also get none.
        int pos = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.set(0, 0, 0, pos >= 0 && pos < count - 1 ? mSpace : 0);
    }
}
