/*
 * Replaces the parent's handling of child rectangle requests, so bringing a child on screen
 * follows one rule. The child's rect is put in list coordinates and compared with the padded
 * viewport on each axis the layout manager can scroll. The list then scrolls by the smallest
 * offset that shows the rect, either at once or smoothly.
 */
package com.youku.raptor.framework.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The framework's list view. Bringing a focused child on screen is decided here, so the layout
 * managers hand such requests over: the list scrolls just enough to show the child's rect inside
 * its padding.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Scrolls so that rect (in the child's coordinates) is visible; true when it scrolled. */
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        if (child == null || rect == null) {
            return false;
        }
        // child.getLeft is in list coordinates and rect is in the child's scrolled content, so the
        // child's own scroll offset is taken off.
        int left = child.getLeft() + rect.left - child.getScrollX();
        int top = child.getTop() + rect.top - child.getScrollY();
        int right = left + rect.width();
        int bottom = top + rect.height();
        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getWidth() - getPaddingRight();
        int parentBottom = getHeight() - getPaddingBottom();

        int dx = 0;
        if (getLayoutManager() != null && getLayoutManager().canScrollHorizontally()) {
            if (left < parentLeft) {
                dx = left - parentLeft;
            } else if (right > parentRight) {
                // Aligns the right edge but never moves the left edge past the padding, so a rect
                // wider than the viewport shows its start: with a viewport of 0..100, a rect at
                // 80..230 gives min(130, 80) = 80 and ends up at 0..150.
                dx = Math.min(right - parentRight, left - parentLeft);
            }
        }
        int dy = 0;
        if (getLayoutManager() != null && getLayoutManager().canScrollVertically()) {
            if (top < parentTop) {
                dy = top - parentTop;
            } else if (bottom > parentBottom) {
                dy = Math.min(bottom - parentBottom, top - parentTop);
            }
        }
        if (dx == 0 && dy == 0) {
            return false;
        }
        if (immediate) {
            scrollBy(dx, dy);
        } else {
            smoothScrollBy(dx, dy);
        }
        return true;
    }
}
