/*
 * A plain LinearLayout subtype whose role in the code is its type alone: CustomRootLayout finds it
 * with instanceof and sets it GONE.
 */
package com.yunos.tvhelper.ui.hotmovie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel that stands in the place of the soft keyboard (danmaku position and colour choices).
 * It is hidden by the enclosing CustomRootLayout while the keyboard shows.
 */
public class PanelLayout extends LinearLayout {

    public PanelLayout(Context context) {
        super(context);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
