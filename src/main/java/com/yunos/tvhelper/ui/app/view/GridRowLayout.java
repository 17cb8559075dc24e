/*
 * Measures and lays out children in a single row of equal cells, the width split by the slot
 * count. Children are measured exactly to cell width and by their own height; the row takes the
 * tallest height. Cells are assigned by child index, so a GONE child keeps its cell empty rather
 * than closing the gap.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a grid: its children share the width in equal cells, one cell per slot of
 * setMaxItemCnt (the child count when unset). The row is as high as its highest
 * child.
 */
public class GridRowLayout extends ViewGroup {

    /**
     * 0 or less means the slot count follows the child count.
     */
    private int mMaxItemCnt;

    public GridRowLayout(Context context) {
        super(context);
    }

    public GridRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxItemCnt(int cnt) {
        mMaxItemCnt = cnt;
        requestLayout();
    }

    private int slots() {
        // At least one slot, so an empty row never divides by zero.
        return Math.max(1, mMaxItemCnt > 0 ? mMaxItemCnt : getChildCount());
    }

    private int cellWidth(int width) {
        int slots = slots();
        int inner = width - getPaddingLeft() - getPaddingRight();
        // Integer division: 1000 px inner width and 3 slots give 333 px cells, leaving 1 px unused
        // on the right.
        return Math.max(0, inner / slots);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row always takes the full spec size as its width, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = cellWidth(width);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (GONE == child.getVisibility()) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // Height follows the parent's height spec less the vertical padding and the child's
            // own layout height.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Tallest visible child plus vertical padding, bounded by the parent's height spec.
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = cellWidth(r - l);
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (GONE != child.getVisibility()) {
                child.layout(left, getPaddingTop(), left + cellWidth, getPaddingTop() + child.getMeasuredHeight());
            }
            // Advances for GONE children too, so later children keep their own slot position.
            left += cellWidth;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill their cell width and wrap their height.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
