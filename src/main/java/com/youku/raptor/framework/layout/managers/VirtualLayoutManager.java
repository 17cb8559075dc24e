/*
 * Extends vlayout's VirtualLayoutManager with a callback after each layout pass, the last Recycler
 * seen during layout, and a settable extra layout space. When a focus search finds nothing,
 * onFocusSearchFailed resolves the reverse flag and picks a reference child at the start or end
 * edge. It then lays out more children in that direction, with a budget of a third of the total
 * space, and offers the new edge child. Scroll-into-view requests go to the framework RecyclerView
 * when it is the parent. Focus-bounds conversion is handed to the LayoutHelper found for the
 * index.
 */
package com.youku.raptor.framework.layout.managers;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.layout.interfaces.IFocusBoundsConverter;

public class VirtualLayoutManager extends com.alibaba.android.vlayout.VirtualLayoutManager implements IFocusBoundsConverter {

    /**
     * Marks a focus direction that has no matching layout direction, so onFocusSearchFailed stops
     * early.
     */
    static final int INVALID_LAYOUT = Integer.MIN_VALUE;
    /**
     * Written to the layout state's scrolling offset just before the extra fill done for focus.
     */
    static final int SCOLLING_OFFSET_NaN = Integer.MIN_VALUE;
    /**
     * Fraction of the total space used as the fill budget, e.g. a total space of 900 px gives
     * (int)(0.33 * 900) = 297 px.
     */
    private static final float MAX_SCROLL_FACTOR = 0.33f;
    /**
     * Stays null until onLayoutChildren runs with a non-null recycler; after that it keeps the
     * most recent one.
     */
    private RecyclerView.Recycler mRecycler;
    private LayoutCallBack layoutCallBack;
    /**
     * Only a value above 0 overrides the superclass; the default -1, and also 0, fall back to the
     * superclass.
     */
    private int extraLayoutSpace = -1;
    /**
     * Recomputed at the start of each failed focus search and read by the edge-child and
     * reference-child lookups.
     */
    private boolean mShouldReverseLayoutExpose = false;

    public VirtualLayoutManager(@NonNull Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public VirtualLayoutManager(@NonNull Context context, int orientation) {
        super(context, orientation);
    }

    public VirtualLayoutManager(@NonNull Context context) {
        super(context);
    }

    public RecyclerView.Recycler getRecycler() {
        return mRecycler;
    }

    public LayoutCallBack getLayoutCallBack() {
        return layoutCallBack;
    }

    public void setLayoutCallBack(LayoutCallBack layoutCallBack) {
        this.layoutCallBack = layoutCallBack;
    }

    /**
     * The callback runs after the superclass finishes, so listeners see the completed layout.
     */
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (layoutCallBack != null) {
            layoutCallBack.onLayoutCompleted(state);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A null recycler leaves the stored one in place, so getRecycler keeps returning the last
        // valid instance.
        super.onLayoutChildren(recycler, state);
        if (null != recycler) {
            mRecycler = recycler;
        }
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return super.onInterceptFocusSearch(focused, direction);
    }

    /**
     * Passing 0 or a negative value restores the superclass's own extra space.
     */
    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // only lay out more children for focus while the list is attached and idle
        if (getRecyclerView() == null || getRecyclerView().getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return null;
        }
        // Must run before the reference lookups below, because they read the reverse flag it sets.
        myResolveShouldLayoutReverse();
        if (getChildCount() == 0) {
            return null;
        }
        // Only the directions along the list's axis, plus forward and backward, give a usable
        // layout direction.
        int direction2 = convertFocusDirectionToLayoutDirectionExpose(direction);
        if (direction2 == INVALID_LAYOUT) {
            return null;
        }
        final View referenceChild;
        if (direction2 == LayoutState.LAYOUT_START) {
            referenceChild = myFindReferenceChildClosestToStart(state);
        } else {
            referenceChild = myFindReferenceChildClosestToEnd(state);
        }
        if (referenceChild == null) {
            Log.d("VirtualLayoutManager", "Cannot find a child with a valid position to be used for focus search.");
            return null;
        }
        // Makes sure the layout state and orientation helper exist before the fill reads them.
        ensureLayoutStateExpose();
        final int maxScroll = (int) (MAX_SCROLL_FACTOR * mOrientationHelper.getTotalSpace());
        updateLayoutStateExpose(direction2, maxScroll, false, state);
        mLayoutState.mScrollingOffset = SCOLLING_OFFSET_NaN;
        // Turning recycling off keeps children that move outside the space from being recycled
        // during this extra fill.
        mLayoutState.mRecycle = false;
        mLayoutState.mOnRefresLayout = false;
        fill(recycler, mLayoutState, state, true);
        final View nextFocus;
        if (direction2 == LayoutState.LAYOUT_START) {
            nextFocus = getChildClosestToStartExpose();
        } else {
            nextFocus = getChildClosestToEndExpose();
        }
        // Returns null if the fill added nothing at that edge, so the edge child is still the
        // reference, or if the new edge child cannot take focus.
        if (nextFocus == referenceChild || !nextFocus.isFocusable()) {
            return null;
        }
        return nextFocus;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // the framework RecyclerView decides itself how to bring the child on screen
        if (parent instanceof com.youku.raptor.framework.layout.RecyclerView) {
            return ((com.youku.raptor.framework.layout.RecyclerView) parent).requestChildRectangleOnScreen(child, rect, immediate);
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    @Override
    public void convertChildFocusBounds(int childIndex, Rect focusBounds) {
        // If the helper does not implement the interface, focusBounds is left unchanged.
        LayoutHelper layoutHelper = findLayoutHelperByPosition(childIndex);
        if (layoutHelper instanceof IFocusBoundsConverter) {
            ((IFocusBoundsConverter) layoutHelper).convertChildFocusBounds(childIndex, focusBounds);
        }
    }

    private void myResolveShouldLayoutReverse() {
        // Only a horizontal right-to-left layout flips the flag, e.g. horizontal, RTL,
        // reverseLayout false gives true.
        if (getOrientation() == VERTICAL || !isLayoutRTL()) {
            mShouldReverseLayoutExpose = getReverseLayout();
        } else {
            mShouldReverseLayoutExpose = !getReverseLayout();
        }
    }

    /**
     * For example, FOCUS_LEFT in a vertical list gives INVALID_LAYOUT, while FOCUS_FORWARD gives
     * LAYOUT_END in either orientation.
     */
    private int convertFocusDirectionToLayoutDirectionExpose(int focusDirection) {
        final int orientation = getOrientation();
        switch (focusDirection) {
            case View.FOCUS_BACKWARD:
                return LayoutState.LAYOUT_START;
            case View.FOCUS_FORWARD:
                return LayoutState.LAYOUT_END;
            case View.FOCUS_LEFT:
                return orientation == HORIZONTAL ? LayoutState.LAYOUT_START
                        : INVALID_LAYOUT;
            case View.FOCUS_UP:
                return orientation == VERTICAL ? LayoutState.LAYOUT_START
                        : INVALID_LAYOUT;
            case View.FOCUS_RIGHT:
                return orientation == HORIZONTAL ? LayoutState.LAYOUT_END
                        : INVALID_LAYOUT;
            case View.FOCUS_DOWN:
                return orientation == VERTICAL ? LayoutState.LAYOUT_END
                        : INVALID_LAYOUT;
            default:
                Log.d("VirtualLayoutManager", "Unknown focus request:" + focusDirection);
                return INVALID_LAYOUT;
        }

    }

    /**
     * With the reverse flag set, the start side is the last child index, and the end side is index
     * 0.
     */
    private View getChildClosestToStartExpose() {
        return getChildAt(mShouldReverseLayoutExpose ? getChildCount() - 1 : 0);
    }

    private View getChildClosestToEndExpose() {
        return getChildAt(mShouldReverseLayoutExpose ? 0 : getChildCount() - 1);
    }

    private View myFindReferenceChildClosestToEnd(RecyclerView.State state) {
        return mShouldReverseLayoutExpose ? myFindFirstReferenceChild(state.getItemCount()) :
                myFindLastReferenceChild(state.getItemCount());
    }

    /**
     * With the reverse flag set, the start-side reference is found by scanning from the last child
     * downward.
     */
    private View myFindReferenceChildClosestToStart(RecyclerView.State state) {
        return mShouldReverseLayoutExpose ? myFindLastReferenceChild(state.getItemCount()) :
                myFindFirstReferenceChild(state.getItemCount());
    }

    /**
     * Scans child indices upward from 0; the end bound, getChildCount(), is exclusive.
     */
    private View myFindFirstReferenceChild(int itemCount) {
        return findReferenceChildInternal(0, getChildCount(), itemCount
        );
    }

    private View myFindLastReferenceChild(int itemCount) {
        // Scans from the last child down; -1 is the exclusive end bound.
        return findReferenceChildInternal(getChildCount() - 1, -1, itemCount);
    }

    /**
     * Children whose adapter position is outside [0, itemCount) are skipped. The first child that
     * overlaps the padded bounds wins. Otherwise the first offscreen child is used, then the first
     * removed item, and null if there is none. With bounds 0..1000, a child spanning 1000..1200
     * counts as offscreen because its start is not below 1000, but one ending exactly at 0 still
     * counts as visible.
     */
    private View findReferenceChildInternal(int start, int end, int itemCount) {
        ensureLayoutStateExpose();
        View invalidMatch = null;
        View outOfBoundsMatch = null;
        final int boundsStart = mOrientationHelper.getStartAfterPadding();
        final int boundsEnd = mOrientationHelper.getEndAfterPadding();
        // The step direction comes from the bounds, so one loop serves both scan orders.
        final int diff = end > start ? 1 : -1;
        for (int i = start; i != end; i += diff) {
            final View view = getChildAt(i);
            final int position = getPosition(view);
            if (position >= 0 && position < itemCount) {
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).isItemRemoved()) {
                    if (invalidMatch == null) {
                        invalidMatch = view; // removed item, least preferred
                    }
                } else if (mOrientationHelper.getDecoratedStart(view) < boundsEnd &&
                        mOrientationHelper.getDecoratedEnd(view) >= boundsStart) {
                    return view;
                } else {
                    if (outOfBoundsMatch == null) {
                        outOfBoundsMatch = view; // offscreen item, less preferred
                    }
                }
            }
        }
        return outOfBoundsMatch != null ? outOfBoundsMatch : invalidMatch;
    }

    /**
     * Notified after every completed layout pass, once a callback has been set through
     * setLayoutCallBack.
     */
    public static interface LayoutCallBack {
        void onLayoutCompleted(RecyclerView.State state);
    }
}
