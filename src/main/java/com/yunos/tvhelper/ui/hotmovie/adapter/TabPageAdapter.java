/*
 * A pager adapter with one MovieFragment per channel, built up front in the constructor in channel
 * order and created from each channel's id. Page titles come from the channel names at the same
 * index. With a null channel list, or through the one-argument constructor, the pager has no
 * pages.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.hotmovie.data.ChannelDO;
import com.yunos.tvhelper.ui.hotmovie.fragment.MovieFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPageAdapter extends FragmentPagerAdapter{

    private final String TAG = LogEx.tag(this);
    /**
     * Entries line up index for index with mChannelList; only the two-argument constructor fills
     * it.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();// 装载fragment的容器

    private List<ChannelDO> mChannelList;

    public TabPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public TabPageAdapter(FragmentManager fm, List<ChannelDO> channelList) {
        super(fm);
        if (channelList != null) {
            mChannelList = channelList;

            // Every fragment is created up front here, not lazily in getItem.
            for (int i = 0; i < channelList.size(); ++i) {
                ChannelDO channel = channelList.get(i);
                Fragment fragment = MovieFragment.create(channel.id);
                mFragmentList.add(fragment);
            }
        }

    }

    @Override
    public Fragment getItem(int position) {
        LogEx.i(TAG, "cdw getItem position:" + position);
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet; it
        // hands back the one built in the constructor.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // Zero when no channel list was given, which keeps getItem and getPageTitle from being
        // asked for any page.
        return (mChannelList != null) ? mChannelList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannelList.get(position).name;
    }
}
