/*
 * Adds focus-bounds conversion to vlayout's single-item helper, pushing each edge of a child's
 * focus rect outward by the helper's padding on that side.
 */
package com.youku.raptor.framework.layout.helpers;

import android.graphics.Rect;

import com.youku.raptor.framework.layout.interfaces.IFocusBoundsConverter;

public class SingleLayoutHelper extends com.alibaba.android.vlayout.layout.SingleLayoutHelper implements IFocusBoundsConverter {
    private static final String TAG = "SingleLayoutHelper";
    
    @Override
    public void convertChildFocusBounds(int position, Rect rect) {
        rect.left = rect.left - this.mPaddingLeft;
        rect.top = rect.top - this.mPaddingTop;
        rect.right = rect.right + this.mPaddingRight;
        rect.bottom = rect.bottom + this.mPaddingBottom;
    }
}
