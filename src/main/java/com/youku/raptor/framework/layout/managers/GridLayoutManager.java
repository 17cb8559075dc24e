/*
 * Lays items out in a grid like the support-library GridLayoutManager, but changes how a child is
 * scrolled into view. When the parent is the framework RecyclerView, the request goes to that
 * view's own three-argument method. Any other parent gets the stock behaviour.
 */
package com.youku.raptor.framework.layout.managers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    /**
     * The constructors only pass their arguments to the support-library superclass and add no
     * state.
     */
    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // the framework RecyclerView decides itself how to bring the child on screen
        if (parent instanceof com.youku.raptor.framework.layout.RecyclerView) {
            return ((com.youku.raptor.framework.layout.RecyclerView) parent).requestChildRectangleOnScreen(child, rect, immediate);
        }
        // Other parents use the library's handling, which is the only path that reads
        // focusedChildVisible.
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}
