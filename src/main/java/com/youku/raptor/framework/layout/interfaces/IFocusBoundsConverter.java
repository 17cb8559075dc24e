/*
 * Lets a layout rewrite, in place, the focus rect of the child at a given position.
 */
package com.youku.raptor.framework.layout.interfaces;

import android.graphics.Rect;

/**
 * A layout that can adjust the focus bounds of the child at a position, e.g. to keep the selector
 * inside the layout's area.
 */
public interface IFocusBoundsConverter {
    void convertChildFocusBounds(int position, Rect rect);
}
