/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager registers
 * this view as the pager's page listener and builds the tabs. A tab click moves the pager, the
 * pager's onPageSelected comes back here, and setCurrentItem recolours the tabs and scrolls the
 * chosen one to the middle. Other page events are only passed on to the listener given to
 * setOnPageChangeListener. setViewPager must come first, since building or selecting without a
 * bound pager fails.
 */
package com.yunos.tvhelper.ui.third.indicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles bound to a ViewPager: one tab per page, titled by the adapter's
 * getPageTitle; tapping a tab selects its page, and paging marks the matching tab as selected.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);
    private static final int COLOR_SELECTED = Color.rgb(0xFF, 0x66, 0x00);

    /**
     * The only child of the scroll view; it holds the tab views in page order, so child index
     * equals page index.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * The last index passed to setCurrentItem; it is kept when the tabs are rebuilt.
     */
    private int mSelectedTabIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in addTab is the page index; the pager then reports the change back
            // through onPageSelected.
            int index = (Integer) view.getTag();
            mViewPager.setCurrentItem(index);
        }
    };

    /**
     * Binds to the pager and builds one tab per page of its adapter; binding the same pager again
     * (with a new adapter) rebuilds the tabs.
     */
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            // Detaches from a previously bound pager, so it no longer drives these tabs.
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A missing title gives an empty tab, so the index-to-tab mapping stays intact.
            addTab(i, title != null ? title : "");
        }
        // Clamps a stale selection after pages were removed; for example, 4 selected with 3 pages
        // becomes 2.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    private void addTab(int index, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setTag(index);
        tab.setFocusable(true);
        tab.setGravity(Gravity.CENTER);
        tab.setText(text);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 12 dp of side padding converted to pixels, for example 24 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tab.setPadding(pad, 0, pad, 0);
        tab.setOnClickListener(mTabClickListener);
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);

        int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView child = (TextView) mTabLayout.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            child.setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
            if (isSelected) {
                // Centres the tab: in a row 400 px wide, a tab at left 300 that is 100 px wide
                // gives scroll x 300 - 150 = 150.
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the outside listener hears of the new page.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }
}
