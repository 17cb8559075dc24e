/*
 * Gives FocusRender its instance, control over focus interception, the darkening setting, and the
 * view-tree access it needs to track the focused view and redraw the root.
 */
package com.youku.raptor.framework.focus.interfaces;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.youku.raptor.framework.focus.FocusRender;

/**
 * The view group that draws the focus selector over its focused descendant. The View methods here
 * are the ones FocusRender calls on the root.
 */
public interface IFocusRoot {
    FocusRender getFocusRender();

    void interceptFocusRequest(boolean isInterceptFocus);

    boolean isDarkeningEnabled();

    ViewTreeObserver getViewTreeObserver();

    void offsetDescendantRectToMyCoords(View descendant, Rect rect);

    void invalidate();
}
