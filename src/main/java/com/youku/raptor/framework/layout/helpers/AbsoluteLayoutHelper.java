/*
 * A vlayout helper that places a fixed set of items at caller-given rectangles inside one block.
 * The block is as wide as the largest right edge and as tall as the largest bottom edge.
 * setViewLocations stores one Rect per item index and records those extents. doLayoutView offsets
 * each rect by the area from calculateRect and consumes the whole block height at once.
 * checkAnchorInfo moves the anchor to the first or last item, and convertChildFocusBounds widens a
 * child's focus rect to the whole block.
 */
package com.youku.raptor.framework.layout.helpers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.LayoutManagerHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.AbstractFullFillLayoutHelper;
import com.alibaba.android.vlayout.layout.LayoutChunkResult;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.layout.interfaces.IFocusBoundsConverter;

import java.util.Arrays;
import java.util.List;

public class AbsoluteLayoutHelper extends AbstractFullFillLayoutHelper implements IFocusBoundsConverter {
    private static final String TAG = "AbsoluteLayoutHelper";
    private static boolean DEBUG = false;
    
    /**
     * Keys are item indices relative to the lower bound of this helper's range.
     */
    private SparseArray<Rect> mViewLocations;
    private View[] mViews;
    private Rect mTempArea;
    /**
     * Both extents start at 0 and only grow, including across repeated setViewLocations calls.
     */
    private int mHeight;
    private int mWidth;

    

    public AbsoluteLayoutHelper() {
        mViewLocations = new SparseArray<>();
        mTempArea = new Rect();
    }

    public AbsoluteLayoutHelper(List<Rect> locations, int layoutCount) {
        this();
        this.setViewLocations(locations, layoutCount);
    }

    public void setViewLocations(List<Rect> locations, int layoutCount) {
        // A null or empty list, or a non-positive count, leaves the item count and locations
        // unchanged.
        if (locations == null || locations.size() <= 0 || layoutCount <= 0) {
            return;
        }

        // With 5 rects and layoutCount 3, only rects 0 to 2 are used and the item count becomes 3.
        int count = Math.min(locations.size(), layoutCount);
        this.setItemCount(count);
        Rect rect;
        for (int i = 0; i < count; i++) {
            rect = locations.get(i);
            mViewLocations.put(i, rect);
            // Rects (0,0,100,50) and (120,60,300,200) give mWidth 300 and mHeight 200.
            if (rect.bottom > mHeight) {
                mHeight = rect.bottom;
            }
            if (rect.right > mWidth) {
                mWidth = rect.right;
            }
        }
    }

    @Override
    public void convertChildFocusBounds(int position, Rect rect) {
        int childIndex = position - getRange().getLower();
        // Positions outside the stored locations, or a null rect, are ignored.
        if (childIndex < 0 || childIndex >= mViewLocations.size() || rect == null) {
            return;
        }
       
        Rect r = mViewLocations.get(childIndex);
        // For block 300x200 with zero padding and child rect (120,60,300,200), the child-local
        // focus rect (0,0,180,140) becomes (-120,-60,180,140). That spans the whole block measured
        // from the child.
        rect.left = rect.left - r.left - this.mPaddingLeft;
        rect.top = rect.top - r.top - this.mPaddingTop;
        rect.right = rect.right + this.mWidth - r.right + this.mPaddingRight;
        rect.bottom = rect.bottom + this.mHeight - r.bottom + this.mPaddingBottom;
    }

    @Override
    protected void doLayoutView(RecyclerView.Recycler recycler, RecyclerView.State state, VirtualLayoutManager.LayoutStateWrapper layoutState, LayoutChunkResult result, LayoutManagerHelper helper) {
        if (!this.isOutOfRange(layoutState.getCurrentPosition())) {
            int itemCount = this.getItemCount();
            // The array is reused across passes and reallocated only when the item count changes.
            if (mViews == null || mViews.length != itemCount) {
                mViews = new View[itemCount];
            }
            int count = 0;
            try {
                // If collecting children throws, count stays 0; no view is laid out, but the block
                // height is still consumed.
                count = getAllChildren(mViews, recycler, layoutState, result, helper);
            } catch (Exception e) {
                Log.w(TAG, "getAllChildren failed: " + e.getMessage());
                e.printStackTrace();
            }
            
            
            // The whole block is consumed as one chunk: mHeight 200 with vertical margin 20 and no
            // padding gives 220.
            result.mConsumed = this.mHeight + this.getVerticalMargin() + this.getVerticalPadding();
            // The left and top of mTempArea serve as the block origin for every item below.
            calculateRect(mHeight, mTempArea, layoutState, helper);
            for (int i = 0, size = count; i < size; i++) {
                View view = mViews[i];
                // A null slot returns from the method at once, which also skips the clearing step
                // at the end.
                if (view == null) {
                    return;
                }
                int itemPos = helper.getPosition(view) - getRange().getLower();
                Rect oldRect = mViewLocations.get(itemPos);
                // An item with no stored rect is measured as 0x0 and placed at the block origin.
                if (oldRect == null) {
                    oldRect = new Rect();
                }
                helper.measureChildWithMargins(view, oldRect.width(), oldRect.height());
                // With origin (40,500) and rect (120,60,300,200), the view spans left 160, right
                // 340, top 560, bottom 700.
                int left = oldRect.left + this.mTempArea.left;
                int right = left + oldRect.width();
                int top = oldRect.top + this.mTempArea.top;
                int bottom = top + oldRect.height();
                
                if (DEBUG) {
                    Log.i(TAG, "itemPos = " + itemPos + ", startOffset = " + layoutState.getOffset() + ", result.mConsumed = " + result.mConsumed + 
                        ", oldRect = " + oldRect + ", top = " + top + ", bottom = " + bottom + ", left = " + left + ", right = " + right);
                }
                
                this.layoutChildWithMargin(view, left, top, right, bottom, helper);
                if (view instanceof ViewGroup) {
                    // Re-lays out MATCH_PARENT descendants to the size the child was actually
                    // given.
                    adjustChildLayout((ViewGroup)view, right - left, bottom - top);
                }
                this.handleStateOnResult(result, view);
            }
            
            // Clears the references so views are not held between layout passes.
            Arrays.fill(mViews, null);
        }
    }
    
    /**
     * Looks up the original anchor's rect before the anchor position is overwritten. The
     * coordinate then shifts by the top difference: an anchor with top 60 moved to item 0 with top
     * 0 gives a diff of -60. If either rect is missing, the coordinate is left unchanged.
     */
    public void checkAnchorInfo(RecyclerView.State state, VirtualLayoutManager.AnchorInfoWrapper anchorInfo, LayoutManagerHelper helper) {
        Rect rect = mViewLocations.get(anchorInfo.position - getRange().getLower());
        Rect rectDst;
        boolean layoutFromEnd = anchorInfo.layoutFromEnd;
        if (layoutFromEnd) {
            anchorInfo.position = getRange().getUpper();
            rectDst = mViewLocations.get(getItemCount() - 1);
        } else {
            anchorInfo.position = getRange().getLower();
            rectDst = mViewLocations.get(0);
        }
        
        int diff = 0;
        if (rect != null && rectDst != null) {
            diff = rectDst.top - rect.top;
        }
        anchorInfo.coordinate += diff;
    }
    
    /**
     * Width or height of -1 is MATCH_PARENT. That dimension fills the parent less its margins; the
     * other keeps its measured size and current position. A 300-wide parent with margins 10 and 20
     * gives a child width of 270 at left 10. Recursion descends only into children that had a
     * MATCH_PARENT dimension.
     */
    private void adjustChildLayout(ViewGroup parent, int parentWidth, int parentHeight) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                if (marginLayoutParams.width == -1 || marginLayoutParams.height == -1) {
                    int childWidth = marginLayoutParams.width == -1 ? parentWidth - marginLayoutParams.leftMargin - marginLayoutParams.rightMargin : child.getMeasuredWidth();
                    int childHeight = marginLayoutParams.height == -1 ? parentHeight - marginLayoutParams.topMargin - marginLayoutParams.bottomMargin : child.getMeasuredHeight();
                    int childLeft = marginLayoutParams.width == -1 ? marginLayoutParams.leftMargin : child.getLeft();
                    int childTop = marginLayoutParams.height == -1 ? marginLayoutParams.topMargin : child.getTop();
                    child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                    if (child instanceof ViewGroup) {
                        adjustChildLayout((ViewGroup)child, childWidth, childHeight);
                    }
                }
            }
        }
    }
}
