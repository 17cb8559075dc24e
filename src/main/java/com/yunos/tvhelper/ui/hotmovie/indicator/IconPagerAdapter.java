/*
 * Declares how an adapter reports its page count and an icon resource id for each page index.
 */
package com.yunos.tvhelper.ui.hotmovie.indicator;

public interface IconPagerAdapter {
	
	int getIconResId(int index);
    
    int getCount();
}
