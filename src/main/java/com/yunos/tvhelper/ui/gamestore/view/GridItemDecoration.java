/*
 * Passes space and spanCount unchanged to the hot movie grid spacing.
 */
package com.yunos.tvhelper.ui.gamestore.view;

/**
 * Even spacing for a grid of spanCount columns, as the hot movie pages space theirs.
 */
public class GridItemDecoration extends com.yunos.tvhelper.ui.hotmovie.util.GridItemDecoration {

    public GridItemDecoration(int space, int spanCount) {
        super(space, spanCount);
    }
}
