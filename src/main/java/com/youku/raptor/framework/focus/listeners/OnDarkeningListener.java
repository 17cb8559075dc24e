/*
 * Callbacks for when darkening starts, given the focused view and the area to keep lit, and for
 * when it stops.
 */
package com.youku.raptor.framework.focus.listeners;

import android.graphics.Rect;
import android.view.View;

/**
 * Hears the screen start darkening around the focused view (keepRect stays lit) and stop.
 */
public interface OnDarkeningListener {
    void onDarkeningStart(View focusedView, Rect keepRect);

    void onDarkeningStop();
}
