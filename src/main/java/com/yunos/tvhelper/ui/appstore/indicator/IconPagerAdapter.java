/*
 * Supplies an icon resource ID for each page index below getCount().
 */
package com.yunos.tvhelper.ui.appstore.indicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
