/*
 * Draws the focus frame on a canvas from a rect that FocusRender sets, with its own clip,
 * visibility and alpha, and frees its resources on release.
 */
package com.youku.raptor.framework.focus.interfaces;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * What FocusRender draws around the focused view.
 */
public interface ISelector {
    /** The focused view's rect in root coordinates; minus is an inset to take off each side. */
    void setRect(Rect manual, Rect minus);

    boolean isAlphaEnabled();

    void setClipRect(Rect rect);

    void setVisible(boolean show);

    boolean isVisible();

    void setAlpha(float alpha);

    float getAlpha();

    void draw(Canvas canvas);

    void release();
}
