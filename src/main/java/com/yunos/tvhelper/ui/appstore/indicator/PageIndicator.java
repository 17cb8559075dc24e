/*
 * Contract for a page indicator that follows a ViewPager's page changes. Callers can pick the
 * initial or current item, attach a separate page-change listener, and request a refresh.
 */
package com.yunos.tvhelper.ui.appstore.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
