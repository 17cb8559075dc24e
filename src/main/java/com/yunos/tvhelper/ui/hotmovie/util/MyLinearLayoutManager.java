/*
 * A LinearLayoutManager built with the single-argument super constructor, so it is vertical, and
 * it turns on auto-measure in its constructor.
 */
package com.yunos.tvhelper.ui.hotmovie.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for the lists nested in the detail page; the list sizes itself to its
 * items (auto-measure), so a horizontal row inside the outer list takes the height of its items.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
