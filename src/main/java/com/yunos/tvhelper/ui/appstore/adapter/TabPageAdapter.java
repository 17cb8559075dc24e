/*
 * Builds one AppCatFragment per category up front and keeps it alongside its category at the same
 * index. The pager gets those pre-built fragments and takes page titles from the category names.
 */
package com.yunos.tvhelper.ui.appstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yunos.tvhelper.ui.appstore.data.CategoryDO;
import com.yunos.tvhelper.ui.appstore.fragment.AppCatFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per app category, in the order the server lists them, titled by the category name.
 */
public class TabPageAdapter extends FragmentPagerAdapter {

    /**
     * Parallel lists: index i of each describes the same page.
     */
    private final List<CategoryDO> mCatList = new ArrayList<CategoryDO>();
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();

    public TabPageAdapter(FragmentManager fm, List<CategoryDO> catList) {
        super(fm);
        // A null list gives an adapter with no pages.
        if (catList != null) {
            for (CategoryDO cat : catList) {
                mCatList.add(cat);
                mFragmentList.add(AppCatFragment.create(cat));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment built in the constructor; FragmentPagerAdapter asks only when the
        // FragmentManager has no fragment for that position.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mCatList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCatList.get(position).name;
    }
}
