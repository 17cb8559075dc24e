/*
 * Sets only a top offset for each row. Adapter position 0 gets none, and every other row gets the
 * full space above it; for example, with space 10, position 1 gets 10 pixels.
 */
package com.youku.phonevideochat.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves space pixels between the rows of a list (none before the first). */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? 0 : mSpace, 0, 0);
    }
}
