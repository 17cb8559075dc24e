/*
 * Builds one MovieCatFragment per category in the constructor, all with the same recommendDay, and
 * hands these prebuilt fragments to the pager by position. Page titles are read from the category
 * list.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yunos.tvhelper.ui.hotmovie.data.MovieCategoryDO;
import com.yunos.tvhelper.ui.hotmovie.fragment.MovieCatFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One MovieCatFragment page per movie category, in the order of the list; the page title is the
 * category's channel name.
 */
public class MovieEnterPageAdapter extends FragmentPagerAdapter {

    private final List<MovieCategoryDO> mCategoryList;
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();

    public MovieEnterPageAdapter(FragmentManager fm, List<MovieCategoryDO> categoryList, String recommendDay) {
        super(fm);
        mCategoryList = categoryList;
        for (MovieCategoryDO category : categoryList) {
            // getCount reads the category list, but getItem reads the fragments made here. The two
            // agree only while the category list keeps the size it had at construction.
            mFragmentList.add(MovieCatFragment.create(category.channelType, category.channelName, recommendDay));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategoryList.get(position).channelName;
    }
}
