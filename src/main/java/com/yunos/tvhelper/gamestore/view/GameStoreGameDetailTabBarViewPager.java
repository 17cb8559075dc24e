/*
 * A two-page tab area for the game detail screen: an intro fragment and a recommend fragment in a
 * ViewPager, two tab header views, and an indicator image that slides under them. onFinishInflate
 * creates the fragments and builds the adapter, whose constructor also collects the tab views and
 * attaches the tab click listener. Tab clicks and page changes both go through selectTabInTababr,
 * which keeps the tab highlight in step with the page. Scroll callbacks and layout passes move the
 * indicator through updateIndicator. setGameInfo hands the same game to both fragments.
 */
package com.yunos.tvhelper.gamestore.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.gamestore.fragment.GameStoreGameDetailIntroFragment;
import com.yunos.tvhelper.gamestore.fragment.GameStoreGameDetailRecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class GameStoreGameDetailTabBarViewPager extends LinearLayout {

    public GameStoreGameDetailTabBarViewPager(Context context) {
        super(context);
    }

    public GameStoreGameDetailTabBarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mViewPager = (ViewPager) findViewById(R.id.game_store_game_detail_inner_viewpager);
        mTabIndicator = (ImageView) findViewById(R.id.game_store_game_detail_tab_indicator);

        // The fragments must exist before the adapter is built, because the adapter constructor
        // copies these two references into its page list.
        mIntroFragment = new GameStoreGameDetailIntroFragment();
        mRecommendFragment = new GameStoreGameDetailRecommendFragment();

        Context context = getContext();
        // Without a FragmentActivity no adapter is set, no tab listeners are attached and mTabs
        // stays empty; updateIndicator then returns early because the adapter is null.
        if (!(context instanceof FragmentActivity)) {
            LogEx.e(tag(), "context is not an instance of FragmentActivity.");
            return;
        }
        FragmentActivity fa = (FragmentActivity) context;
        mViewPager.setAdapter(new ViewPagerAdapter(fa.getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        // Starts on the first page (intro) with its tab highlighted.
        selectTabInTababr(0);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Both fragments receive the same GameInfo. The view then measures itself with no size limit
     * in either direction.
     */
    public void setGameInfo(GameInfo gameInfo) {
        mIntroFragment.setGameInfo(gameInfo);
        mRecommendFragment.setGameInfo(gameInfo);

        // measure
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This must run after super.onLayout, which places the indicator at its position from the
        // layout file; the call then moves it under the current tab with zero scroll offset.
        updateIndicator(mViewPager.getCurrentItem(), 0);
    }

    /**
     * The track is this view's full width split evenly by page count. For example, a width of 720
     * with 2 pages gives a tab width of 360, and position 0 with offset 0.5 gives toX = 0 + 180,
     * so the indicator spans 180 to 540. Integer division happens before multiplying, and the
     * indicator keeps its current top and height.
     */
    private void updateIndicator(int position, float positionOffset) {
        if (mViewPager.getAdapter() == null) {
            return;
        }
        int toY = mTabIndicator.getTop();
        int trackLenght = getRight() - getLeft();
        int toX = trackLenght / mViewPager.getAdapter().getCount() * position// 当前选中的位置前的tab数量
                + (int) (trackLenght / mViewPager.getAdapter().getCount() * positionOffset);
        mTabIndicator.layout(toX, toY, toX + trackLenght / mViewPager.getAdapter().getCount(),
                + mTabIndicator.getHeight() + toY);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Clears the selected state on every tab, then sets it on the one at position, so exactly one
     * tab is highlighted.
     */
    private void selectTabInTababr(int position) {
        if (position < 0 || position > mTabs.size()) {
            LogEx.e(tag(), String.format("can NOT select %d tab.", position));
            return;
        }

        LogEx.v(tag(), String.format("select %d tab.", position));
        for (View v : mTabs) {
            v.setSelected(false);
        }

        // select the item specified
        mTabs.get(position).setSelected(true);
    }

    /**
     * Filled by the adapter constructor in the same order as the fragments (intro, then
     * recommend), which lets a tab's index in this list serve as its page index.
     */
    private List<View> mTabs = new ArrayList<View>();
    private ImageView mTabIndicator;
    private ViewPager mViewPager;
    private GameStoreGameDetailIntroFragment mIntroFragment;
    private GameStoreGameDetailRecommendFragment mRecommendFragment;

    /**
     * Besides serving the two prebuilt fragments, the constructor adds the two tab views to mTabs
     * and attaches mTabClickListener to each.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(mIntroFragment);
            mFragments.add(mRecommendFragment);

            mTabs.add(GameStoreGameDetailTabBarViewPager.this
                    .findViewById(R.id.game_store_game_detail_tab_intro));
            mTabs.add(GameStoreGameDetailTabBarViewPager.this
                    .findViewById(R.id.game_store_game_detail_tab_recommend));
            for (View v : mTabs) {
                v.setOnClickListener(mTabClickListener);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances created in onFinishInflate rather than building
            // new ones.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        private List<Fragment> mFragments = new ArrayList<Fragment>();

    }

    /**
     * Maps the clicked tab to its page through its index in mTabs and scrolls there smoothly. The
     * tab is highlighted at once; onPageSelected will select it again when the pager settles.
     */
    private OnClickListener mTabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = mTabs.indexOf(v);
            if (position < 0) {
                LogEx.e(tag(), "click tab error.");
            } else {
                mViewPager.setCurrentItem(position, true);
                selectTabInTababr(position);
            }
        }
    };

    /**
     * onPageScrolled moves the indicator continuously during a swipe or animated scroll, and
     * onPageSelected updates the tab highlight when the page changes by swiping.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            LogEx.v(tag(), String.format("ViewPager select %d page.", position));
            selectTabInTababr(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
