/*
 * Supplies a ViewPager with three fixed pages, the album, video and music fragments, created once
 * in the constructor. Each page is titled from a string resource in TITLE_LIST.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.fragment.AlbumFragment;
import com.yunos.tvhelper.ui.localprojection.fragment.MusicFragment;
import com.yunos.tvhelper.ui.localprojection.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaAdapter extends FragmentPagerAdapter {

    /**
     * Title resources are indexed by page position, so their order must match the order in which
     * the constructor adds the fragments.
     */
    private static int[] TITLE_LIST = {R.string.title_image, R.string.title_video, R.string.title_music};

    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    public LocalMediaAdapter(FragmentManager fm) {
        super(fm);

        mFragmentList.add(AlbumFragment.create());
        mFragmentList.add(VideoFragment.create());
        mFragmentList.add(MusicFragment.create());

    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position above the array length returns an empty title. Any other position is looked
        // up in TITLE_LIST and resolved through the application context.
        if (position > TITLE_LIST.length) {
            return "";
        }
        return LegoApp.ctx().getString(TITLE_LIST[position]);
    }
}
