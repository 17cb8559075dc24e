/*
 * Hosts a tab strip over a ViewPager: a recommend page comes first, then one page per game
 * category. onFinishInflate connects an adapter, built on the host FragmentActivity's support
 * FragmentManager, to the pager and the TabPageIndicator. If the context is not a
 * FragmentActivity, it logs an error and the adapter stays null, so setCategories works only after
 * a successful inflate. Selecting a tab sends a "GAME_TAB_CLICK" event and re-enters the now-bar
 * container of the fragment that last reported its view created through the IFragmentEvtListener
 * callbacks.
 */
package com.yunos.tvhelper.ui.gamestore.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.fragment.GameStoreCategoryDetailFragment;
import com.yunos.tvhelper.ui.gamestore.fragment.GameStoreRecommendFragment;
import com.yunos.tvhelper.ui.gamestore.model.GameCategory;
import com.yunos.tvhelper.ui.third.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GameStoreTabBarViewPager extends LinearLayout implements UiAppDef.IFragmentEvtListener {

    private ViewPager mViewPager;
    private TabPageIndicator mTabIndicator;
    private ViewPagerAdapter mViewPagerAdapter;
    private BaseFragment mFragment;

    public GameStoreTabBarViewPager(Context context) {
        super(context);
    }

    public GameStoreTabBarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LogEx.v(tag(), "finish infalte GameStoreTabBarViewPager.");

        mViewPager = (ViewPager) findViewById(R.id.game_store_activity_body_viewpager);
        mTabIndicator = (TabPageIndicator) findViewById(R.id.game_store_tab_indicator);

        Context context = getContext();

        if (!(context instanceof FragmentActivity)) {
            LogEx.e(tag(), "context is not an instance of FragmentActivity.");
            return;
        }

        FragmentActivity activity = (FragmentActivity) context;

        mViewPagerAdapter = new ViewPagerAdapter(activity.getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Keeps up to ten pages on each side of the current one alive, so switching between nearby
        // category tabs does not rebuild their fragments.
        mViewPager.setOffscreenPageLimit(10);
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(0);
    }

    public void setCategories(List<GameCategory> categories) {
        mViewPagerAdapter.setCategories(categories);
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Three parallel lists indexed by page position. setCategories clears and refills all
         * three together, so they always have the same length.
         */
        private List<Fragment> mFragments = new ArrayList<Fragment>();
        private List<String> mTitles = new ArrayList<String>();
        private List<Long> mIds = new ArrayList<Long>();
        /**
         * Grows across setCategories calls and is never reset, so every fragment gets an id unique
         * for the adapter's lifetime. For example, a first call with 3 categories uses ids 0 to 3,
         * and the next call starts at 4.
         */
        private long mNextId;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter tags the fragments it adds by item id. Fresh ids stop a rebuilt
         * page set from reusing fragments left over from an earlier set at the same position.
         */
        @Override
        public long getItemId(int position) {
            return mIds.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Fragments from a replaced set are no longer in the list, so they report
            // POSITION_NONE and are removed from the pager on notifyDataSetChanged. Current ones
            // report their index.
            int index = mFragments.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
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
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        public void setCategories(List<GameCategory> categories) {
            mFragments.clear();
            mTitles.clear();
            mIds.clear();

            // The recommend page always sits at position 0, ahead of the categories, and takes its
            // title from a string resource.
            mFragments.add(new GameStoreRecommendFragment());
            mIds.add(mNextId++);
            mTitles.add(getContext().getString(R.string.game_store_recommend));

            for (GameCategory gameCategory : categories) {
                GameStoreCategoryDetailFragment fragment = new GameStoreCategoryDetailFragment();
                fragment.setArgs(gameCategory.mTitle, gameCategory.mId, gameCategory.mType);
                mFragments.add(fragment);
                mIds.add(mNextId++);
                mTitles.add(gameCategory.mTitle);
            }

            // The pager is refreshed first, so the indicator then reads its count and titles from
            // the updated adapter.
            notifyDataSetChanged();
            mTabIndicator.notifyDataSetChanged();
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            Properties ut = new Properties();
            // The selected page's title is sent as the tab name.
            ut.put("tab", mViewPagerAdapter.getPageTitle(index).toString());
            SupportApiBu.api().ut().ctrlClicked("GAME_TAB_CLICK", ut);


            // mFragment is null when no fragment view is registered. In that case only the
            // analytics event is sent.
            if(mFragment != null){
            mFragment.page().nowbarContainer().enter();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // Keeps the most recent fragment whose view was created. A later creation replaces an
        // earlier one.
        mFragment = fragment;
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {

    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {

    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        // Clears the reference whichever fragment's view is destroyed.
        mFragment = null;
    }
}
