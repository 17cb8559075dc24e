/*
 * Presents a swipeable touchpad guide built from a ViewPager with four pages: three image pages
 * and a final page created with -1 instead of an image resource. A dots indicator sits alongside
 * the pager. onViewCreated connects the adapter, the page-change listener and the dots, and it
 * passes the indicator one less than the page count. Selecting the last page finishes the hosting
 * activity, so swiping past the third image closes the guide. onDestroyView detaches the indicator
 * and the listener from the pager.
 */
package com.yunos.tvhelper.ui.rc.main.guide.touchpad;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.DotsIndicatorView;
import com.yunos.tvhelper.ui.rc.R;

import java.util.LinkedList;

public class TouchpadGuideFragment extends PageFragment {

    private ViewPager mPager;
    private DotsIndicatorView mDotsView;

    // ---------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(final View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPager = (ViewPager) view().findViewById(R.id.rc_guide_pager);
        // The child fragment manager nests the page fragments inside this fragment, so they are
        // torn down with it.
        mPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        mPager.addOnPageChangeListener(mOnPageChangeListener);

        mDotsView = (DotsIndicatorView) view().findViewById(R.id.rc_guide_dots);
        // With four adapter pages, this passes 3 to the indicator, one fewer than the pager holds.
        mDotsView.setViewPager(mPager, mPager.getAdapter().getCount() - 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mDotsView) {
            mDotsView.clearViewPagerIf();
            mDotsView = null;
        }

        // Removing the listener stops page changes from calling into this fragment after its view
        // is destroyed.
        mPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    // ---------------------------------------------------------------------

    @Override
    protected void onCreatePageContentView(final LayoutInflater inflater, final ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_rc_touchpad_guide, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.RC_TOUCHPAD_GUIDE;
    }

    // ---------------------------------------------------------------------

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // These callbacks are empty because only page selection matters here, but the interface
        // requires them.
        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // reaching the blank last page closes the guide
            if (position == mPager.getAdapter().getCount() - 1) {
                // The view check stops activity() from being reached after the view has been torn
                // down.
                if (!stat().haveView())
                    return;
                activity().finish();
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    };

    // ---------------------------------------------------------------------

    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(final FragmentManager fm) {
            super(fm);

            // The order of these adds sets the page order, because getItem indexes the list by
            // position directly.
            mFragments.add(TouchpadGuidePageFragment.create(R.mipmap.rc_touchpad_guide_1));
            mFragments.add(TouchpadGuidePageFragment.create(R.mipmap.rc_touchpad_guide_2));
            mFragments.add(TouchpadGuidePageFragment.create(R.mipmap.rc_touchpad_guide_3));
            // This -1 page sits at index 3, which equals getCount() - 1. Selecting it triggers
            // finish in onPageSelected.
            mFragments.add(TouchpadGuidePageFragment.create(-1));
        }

        @Override
        public Fragment getItem(final int position) {
            // FragmentPagerAdapter asks for an item only when no fragment exists yet for that
            // position. It receives the prebuilt instance from the list.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count is always 4 because the constructor is the only place that adds to the
            // list.
            return mFragments.size();
        }

        // ---------------------------------------------------------------------

        private LinkedList<BaseFragment> mFragments = new LinkedList<BaseFragment>();
    }

}
