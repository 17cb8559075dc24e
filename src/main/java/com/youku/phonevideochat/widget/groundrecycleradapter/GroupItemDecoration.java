/*
 * Reserves a strip below every child row and paints the divider drawable into it. Rows are told
 * apart by asking the adapter whether their position is a header. Both steps share hasDivider, so
 * offsets and drawing always agree.
 */
package com.youku.phonevideochat.widget.groundrecycleradapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws the child divider under each child row of a GroupRecyclerAdapter; headers get none. */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Must be the adapter attached to the list, because child positions are resolved against it.
     */
    private final GroupRecyclerAdapter<?, ?, ?> mAdapter;
    private Drawable mChildDivider;

    public GroupItemDecoration(GroupRecyclerAdapter<?, ?, ?> adapter) {
        mAdapter = adapter;
    }

    public void setChildDivider(Drawable divider) {
        mChildDivider = divider;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int pos = parent.getChildAdapterPosition(view);
        // With no divider set, a row not yet bound to a position, or a header row, there is no
        // strip.
        return mChildDivider != null && pos != RecyclerView.NO_POSITION && !mAdapter.isGroup(pos);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // At least one pixel, because drawables without an intrinsic size report -1.
            outRect.set(0, 0, 0, Math.max(1, mChildDivider.getIntrinsicHeight()));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                int top = child.getBottom();
                mChildDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + Math.max(1, mChildDivider.getIntrinsicHeight()));
                mChildDivider.draw(c);
            }
        }
    }
}
