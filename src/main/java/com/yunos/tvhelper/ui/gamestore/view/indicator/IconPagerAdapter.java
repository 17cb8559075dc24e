package com.yunos.tvhelper.ui.gamestore.view.indicator;

/**
 * Pager adapter that also supplies one icon resource per page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    // From PagerAdapter
    int getCount();
}
