/*
 * A tab bar with a view pager beneath it. The caller must call setFragmentMgr exactly once after
 * inflation; it picks the starting page from a type string and builds an adapter with two fixed
 * pages: recommended apps, created with a "type" argument of "app", and my apps. Each page is
 * paired with a tab view. Clicking a tab switches the pager, and the page change listener marks
 * the selected tab and scrolls a cursor container so that a cursor one tab wide follows the swipe.
 * The adapter, pager and listeners share the fragment list, so its order sets both page order and
 * tab order.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.fragment.MyAppsFragment;
import com.yunos.tvhelper.appstore.fragment.RecommendAppFragment;

import java.util.ArrayList;

public class AsViewPagerWithTabBarView extends LinearLayout {
    static final private int INIT_APPPAGE = 0;
    static final private int INIT_GAMEPAGE = 1;
    /**
     * "game" and "mystore" both map to index 1, which is the my apps page because the adapter has
     * only two pages.
     */
    static final private int INIT_MYSTOREPAGE = INIT_GAMEPAGE;

    public AsViewPagerWithTabBarView(Context context) {
        super(context);
    }

    public AsViewPagerWithTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public AsViewPagerWithTabBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCursorContainer = findViewById(R.id.as_tabcursor_container);
        mCursor = findViewById(R.id.as_tabcursor);
        // The cursor starts hidden, but it is still measured on every pass in onMeasure.
        mCursor.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass runs first so the cursor already has a measured height, which the second
        // measure below keeps.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // mAdapter is read here, so setFragmentMgr must run before the first measure pass; for
        // example, a width of 720 with 2 pages gives a cursor 360 pixels wide.
        int cursorWidth = MeasureSpec.getSize(widthMeasureSpec)
                / mAdapter.getCount();
        int newWMwasureSpec = MeasureSpec.makeMeasureSpec(cursorWidth, MeasureSpec.EXACTLY);
        int newHMwasureSpec = MeasureSpec.makeMeasureSpec(mCursor.getMeasuredHeight(), MeasureSpec.EXACTLY);
        mCursor.measure(newWMwasureSpec, newHMwasureSpec);
    }

    public void setFragmentMgr(FragmentManager fm, String selectType) {
        AssertEx.logic(fm != null);
        // Only one call is allowed; a second call trips this assertion, and initViewPager asserts
        // the same for the adapter and pager.
        AssertEx.logic(mFm == null);
        mFm = fm;

        // A null or empty type falls back to "app", so the recommended apps page is shown first.
        if(!StrUtil.isValidStr(selectType)) {
            selectType = "app";
        }

        int iSelectIndex = -1;
        if (selectType.equalsIgnoreCase("app")) {
            iSelectIndex = INIT_APPPAGE;
        } else if (selectType.equalsIgnoreCase("game")) {
            iSelectIndex = INIT_GAMEPAGE;
        } else if(selectType.equalsIgnoreCase("mystore")) {
            iSelectIndex = INIT_MYSTOREPAGE;
        } else {
            // An unknown type asserts and leaves the index at -1, which would then be passed to
            // the pager.
            AssertEx.logic(false);
        }

        initViewPager(iSelectIndex);
    }

    private void initViewPager(int iSelectIndex) {
        AssertEx.logic(mAdapter == null);
        mAdapter = new AsPagerAdapter(mFm);

        AssertEx.logic(mViewPager == null);
        mViewPager = (ViewPager) findViewById(R.id.as_viewpager);
        // The listener is attached before the adapter so it is in place for any page callbacks
        // when the pager is populated.
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mAdapter);

        mViewPager.setCurrentItem(iSelectIndex);
        // Calling onPageSelected directly makes sure the starting tab is marked selected even if
        // the pager reports no change, for example when the index is already 0.
        mPageChangeListener.onPageSelected(iSelectIndex);
    }

    /**
     * Pairs one page's fragment with the tab view that selects it; the index in the adapter's list
     * is the page index.
     */
    static private class AsPageInfo {
        Fragment mFragment;
        View mTabView;
    }

    private class AsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both fragments are created up front and looked up by position; the tab views must exist
         * in this layout, since each one gets the click listener below.
         */
        public AsPagerAdapter(FragmentManager fm) {
            super(fm);

            Fragment fragment;
            Bundle bundle;
            AsPageInfo aInfo;

            bundle = new Bundle();
            bundle.putString("type", "app");
            fragment = RecommendAppFragment.create();
            fragment.setArguments(bundle);
            aInfo = new AsPageInfo();
            aInfo.mFragment = fragment;
            aInfo.mTabView = findViewById(R.id.as_tab_recommend_app);
            mFragments.add(aInfo);

            aInfo = new AsPageInfo();
            aInfo.mFragment = MyAppsFragment.create();
            aInfo.mTabView = findViewById(R.id.as_tab_my_apps);
            mFragments.add(aInfo);

            for(AsPageInfo iter : mFragments) {
                iter.mTabView.setOnClickListener(mTabBarClickListener);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position).mFragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        public View getTabView(int position) {
            return mFragments.get(position).mTabView;
        }

        private ArrayList<AsPageInfo> mFragments = new ArrayList<AsPageInfo>();
    }

    private OnClickListener mTabBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = 0;
            // The clicked view is matched by identity against each tab; the assertion then checks
            // that a match was found.
            for(; i<mAdapter.getCount(); ++i) {
                if (v == mAdapter.getTabView(i)) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
            AssertEx.logic(i < mAdapter.getCount());
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Starts at -1 so the first selection has no earlier tab to clear.
        private int mPrevSelectedPage = -1;

        @Override
        public void onPageSelected(int position) {
            mAdapter.getTabView(position).setSelected(true);

            // A repeat selection of the same page must not clear the highlight it has just set.
            if (mPrevSelectedPage >= 0 && mPrevSelectedPage != position) {
                mAdapter.getTabView(mPrevSelectedPage).setSelected(false);
            }

            mPrevSelectedPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The negative scroll shifts the cursor right by one tab per page; with a width of 720
            // and 2 pages, page 0 halfway through a swipe (offset 360) gives -180, and page 1 at
            // rest gives -360.
            mCursorContainer.scrollTo(-(getWidth() * position + positionOffsetPixels) / mAdapter.getCount(), 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private FragmentManager mFm;
    private View mCursorContainer;
    private View mCursor;
    private ViewPager mViewPager;
    private AsPagerAdapter mAdapter;
}
