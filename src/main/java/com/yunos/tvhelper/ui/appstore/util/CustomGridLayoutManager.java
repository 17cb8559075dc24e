/*
 * Grid layout manager that refuses vertical scrolling, so the enclosing list handles all scroll
 * gestures and the grid lays out every row.
 */
package com.yunos.tvhelper.ui.appstore.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid that lays out all its rows and does not scroll by itself: it sits inside an outer list,
 * which does the scrolling.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * With vertical scrolling refused, touch scrolls pass up to the parent list instead of being
     * taken by the grid.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
