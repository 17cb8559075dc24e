/*
 * Feeds a list of ready-made PreviewFragment pages to a ViewPager. setFragments swaps in a whole
 * new list and notifies the pager. getItemPosition then makes the pager drop and rebuild every
 * page after each swap.
 */
package com.yunos.tvhelper.ui.screenshot.preview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the screenshot preview, one PreviewFragment per saved shot.
 */
public class PreviewAdapter extends FragmentStatePagerAdapter {
    private List<PreviewFragment> mFragments = new ArrayList<PreviewFragment>();

    public PreviewAdapter(FragmentManager fm, List<PreviewFragment> fragments) {
        super(fm);
        setFragments(fragments);
    }

    public void setFragments(List<PreviewFragment> fragments) {
        // The caller's list is kept as passed, not copied; null becomes an empty list, so getCount
        // gives 0.
        mFragments = (fragments != null) ? fragments : new ArrayList<PreviewFragment>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // the list is rebuilt on each new shot, so every page is rebuilt too
        return PagerAdapter.POSITION_NONE;
    }
}
