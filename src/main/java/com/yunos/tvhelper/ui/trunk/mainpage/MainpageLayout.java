/*
 * Scrolling main page built from a server response in three parts: a looping banner pager, a row
 * of entries (or one movie entry block), and a grid of app cells. Its views are looked up once
 * inflation ends, then the host fragment's lifecycle drives it: onFragmentViewCreated creates the
 * banner adapter on the fragment's child fragment manager, installContent fills every part after
 * clearing the old content, and onFragmentDestroyView clears and drops the adapter. installContent
 * must therefore run between those two callbacks. Every list is first filtered against the
 * device's abilities.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.view.AutoScrollViewpager;
import com.yunos.tvhelper.ui.app.view.DotsIndicatorView;
import com.yunos.tvhelper.ui.app.view.RatioLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetLocalAppsResp;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaLocalApp;

import java.util.LinkedList;
import java.util.List;

public class MainpageLayout extends NestedScrollView implements UiAppDef.IFragmentEvtListenerEx {
    // /////////////////////////////////////////////////////
    // def

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Number of cells in each full app row after the first app's row.
     */
    private static final int ROW_SIZE = 3;

    /**
     * Guards the view lookup and initial clear so they run only once, even if onFinishInflate is
     * called again.
     */
    private boolean mOnFinishInflateCalled;

    private BaseFragment mFragment;

    private RatioLayout mBannerContainer;
    private AutoScrollViewpager mBannerViewpager;
    private DotsIndicatorView mBannerDots;
    private ViewGroup mEntriesContainer;
    private ViewGroup mMovieEntryContainer;
    private ViewGroup mAppsContainer;

    private BannerPagerAdapter mBannerAdapter;

    /**
     * Banner adapter that makes a few items look endless by reporting many more pages than items
     * and mapping each page back to an item with modulo.
     */
    private class BannerPagerAdapter extends FragmentPagerAdapter {
        BannerPagerAdapter(FragmentManager fm) {
            super(fm);
            mFm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each page, e.g. with 3 apps page 4 shows apps[4 % 3] =
            // apps[1].
            return MainpageBannerItemFragment.create(mApps.get(position % getRealCount()));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Removing the fragment instead of just detaching it keeps the child fragment manager
            // from holding one fragment per page visited across hundreds of pages; state loss is
            // allowed so it can run after state is saved.
            if (null != object && object instanceof Fragment) {
                mFm.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
            }
        }

        @Override
        public int getCount() {
            // With more than one item the count is 100 laps, e.g. 3 apps give 300 pages; a single
            // item gives 1 page so it cannot be swiped, and null or empty gives 0.
            return getRealCount() > 1 ? getRealCount() * 100 : getRealCount();
        }

        /**
         * Number of distinct banner items, 0 before setBannerApps is called.
         */
        int getRealCount() {
            return null != mApps ? mApps.size() : 0;
        }

        void setBannerApps(List<MtopTaLocalApp> apps) {
            AssertEx.logic(null != apps);

            mApps = apps;
            notifyDataSetChanged();
        }

        private List<MtopTaLocalApp> mApps;
        private FragmentManager mFm;
    }

    // /////////////////////////////////////////////////////
    // function of view

    public MainpageLayout(Context context) {
        super(context);
        constructor();
    }

    public MainpageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MainpageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // After the first call the view references are kept and nothing is cleared again.
        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;

        mBannerContainer = (RatioLayout) findViewById(R.id.mainpage_banner_container);
        mBannerViewpager = (AutoScrollViewpager) findViewById(R.id.mainpage_banner_viewpager);
        mBannerDots = (DotsIndicatorView) findViewById(R.id.mainpage_banner_dots);
        mEntriesContainer = (ViewGroup) findViewById(R.id.mainpage_entries_container);
        mMovieEntryContainer = (ViewGroup) findViewById(R.id.mainpage_movie_entry_container);
        mAppsContainer = (ViewGroup) findViewById(R.id.mainpage_apps_container);

        // Everything starts hidden or empty until installContent runs.
        clearContentView();
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        mFragment = f;

        // Child fragment manager of the hosting fragment, so banner page fragments belong to it;
        // installBanner depends on this adapter.
        mBannerAdapter = new BannerPagerAdapter(mFragment.getChildFragmentManager());
        mBannerViewpager.setAdapter(mBannerAdapter);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        // Stops auto scroll and empties the containers before the fragment's views go away.
        clearContentView();

        mBannerAdapter = null;
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment f) {
    }

    @Override
    public void onFragmentPause(BaseFragment f) {
    }

    @Override
    public void onFragmentSaveStateToActivity(BaseFragment f,
            @NonNull Bundle outState) {
    }

    /**
     * Safe to call again: clearContentView removes what an earlier call added, so content is
     * replaced, not appended.
     */
    public void installContent(@NonNull MtopTaGetLocalAppsResp mtopRespDo) {
        clearContentView();

        // banner

        List<MtopTaLocalApp> apps = removeUnsupportedApp(mtopRespDo.banner);
        // banner_img_ratio sets the banner container's height against its width.
        installBanner(apps, mtopRespDo.banner_img_ratio);

        // entry

        apps = removeUnsupportedApp(mtopRespDo.nav);
        installEntries(apps);

        // apps

        apps = removeUnsupportedApp(mtopRespDo.list);
        installApps(apps);
    }

    private void installBanner(List<MtopTaLocalApp> apps, float ratio) {
        AssertEx.logic(null != apps);

        if (apps.isEmpty()) {
            return;
        }

        mBannerContainer.setVisibility(View.VISIBLE);
        // The ratio is turned into a percentage, e.g. a ratio of 2.0 passes 50.
        mBannerContainer.setRatio(Math.round(100 / ratio), true);

        mBannerAdapter.setBannerApps(apps);
        // Starts in the middle of the paging range so the user can swipe both ways.
        mBannerViewpager.setCurrentItem(mBannerAdapter.getRealCount() / 2);
        mBannerViewpager.startAutoScroll();

        // if only one banner, hide the dots indicator
        if (apps.size() > 1) {
            mBannerDots.setVisibility(View.VISIBLE);
            mBannerDots.setViewPager(mBannerViewpager, apps.size());
        } else {
            mBannerDots.setVisibility(View.GONE);
        }
    }

    private void installEntries(List<MtopTaLocalApp> apps) {
        AssertEx.logic(null != apps);

        // A single VIDEO_LIST entry uses the dedicated movie block already in the layout instead
        // of inflating an entry cell, and the generic entry row is hidden.
        if (1 == apps.size() && UiAppDef.OpBizType.VIDEO_LIST == UiAppDef.OpBizType.valueOf(apps.get(0).bizType)) {
            OpDef.OpUtParam_ctrl utParam = new OpDef.OpUtParam_ctrl();
            utParam.mCtrl = "MAINPAGE_ENTRY_" + apps.get(0).title;

            OpUtils.setOpParam(mMovieEntryContainer, UiAppDef.OpBizType.VIDEO_LIST, apps.get(0).extra);
            OpUtils.setUtParam(mMovieEntryContainer, utParam);
            OpUtils.autoClickListener(mMovieEntryContainer);

            mEntriesContainer.setVisibility(View.GONE);
            mMovieEntryContainer.setVisibility(View.VISIBLE);
        } else {
            // entry

            for (MtopTaLocalApp iter : apps) {
                UiAppDef.OpCellParam param = new UiAppDef.OpCellParam();
                param.bizType = UiAppDef.OpBizType.valueOf(iter.bizType);
                param.title = iter.title;
                param.extra = iter.extra;
                param.img = iter.img;

                // With a root given, inflate attaches the new view to the container and returns
                // the container, so the new cell is fetched as its last child.
                inflate(getContext(), R.layout.mainpage_entry_item, mEntriesContainer);
                MainpageEntryItemView entryView = (MainpageEntryItemView) mEntriesContainer.getChildAt(mEntriesContainer.getChildCount() - 1);
                entryView.setOpParam(param);
            }

            mEntriesContainer.setVisibility(View.VISIBLE);
            mMovieEntryContainer.setVisibility(View.GONE);
        }
    }

    private void installApps(List<MtopTaLocalApp> apps) {
        AssertEx.logic(null != apps);

        // Reused buffer that collects one row's apps and is cleared after each addAppsRow call.
        LinkedList<MtopTaLocalApp> rowApps = new LinkedList<MtopTaLocalApp>();
        int idx = 0;

        // app

        if (!apps.isEmpty()) {
            // for the first item
            rowApps.add(apps.get(idx++));
            // The first app always gets a row of its own in the horizontal cell layout.
            addAppsRow(rowApps, false);
            rowApps.clear();

            if (idx < apps.size()) {
                // Full rows from the remaining apps, e.g. 8 apps leave 7, giving 2 full rows of 3
                // and one app left over.
                int rows = (apps.size() - 1) / ROW_SIZE;
                if (rows > 0) {
                    for (int ii = 0; ii < rows; ++ii) {
                        for (int jj = 0; jj < ROW_SIZE; ++jj) {
                            rowApps.add(apps.get(idx++));
                        }
                        addAppsRow(rowApps, true);
                        rowApps.clear();
                    }
                }

                if (idx < apps.size()) {
                    for (int ii = 0; ii < ROW_SIZE; ++ii) {
                        // A short last row is padded with null to ROW_SIZE cells, e.g. the 1
                        // leftover app above gives one real cell and two empty placeholder cells,
                        // keeping column widths equal.
                        rowApps.add((idx < apps.size()) ? apps.get(idx) : null);
                        ++idx;
                    }
                    addAppsRow(rowApps, true);
                    rowApps.clear();
                }
            }
        }
    }

    private void addAppsRow(List<MtopTaLocalApp> apps, boolean bVertical) {
        // divider_size sets both the gap between rows and the left margin of each cell.
        int divider = getResources().getDimensionPixelOffset(R.dimen.divider_size);

        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only rows after the first get a top margin, so no gap sits above the first row.
        if (mAppsContainer.getChildCount() > 0) {
            rowLp.topMargin = divider;
        }
        LinearLayout rowContainer = new LinearLayout(getContext());
        mAppsContainer.addView(rowContainer, rowLp);

        for (MtopTaLocalApp iter : apps) {
            inflate(getContext(), bVertical ? R.layout.mainpage_app_item_vertical : R.layout.mainpage_app_item_horizontal,
                    rowContainer);
            // inflate attaches the cell to the row, so the new cell is the row's last child.
            MainpageAppItemView appView = (MainpageAppItemView) rowContainer.getChildAt(rowContainer.getChildCount() - 1);

            // some app view may be placeholder
            if (null != iter) {
                UiAppDef.OpCellParam param = new UiAppDef.OpCellParam();
                param.bizType = UiAppDef.OpBizType.valueOf(iter.bizType);
                param.title = iter.title;
                param.extra = iter.extra;
                param.img = iter.img;

                appView.setOpParam(param);
            }

            // apply divider
            if (rowContainer.getChildCount() >= 1) {
                ((MarginLayoutParams) appView.getLayoutParams()).leftMargin = divider;
            }
        }
    }

    private void clearContentView() {
        // banner

        mBannerContainer.setVisibility(View.GONE);
        mBannerViewpager.stopAutoScroll();
        mBannerDots.clearViewPagerIf();

        // movie entry

        mEntriesContainer.removeAllViews();
        // The movie block is part of the inflated layout and installEntries reuses it, so it is
        // only hidden.
        mMovieEntryContainer.setVisibility(View.GONE); // not remove view

        // app

        mAppsContainer.removeAllViews();
    }

    private List<MtopTaLocalApp> removeUnsupportedApp(List<MtopTaLocalApp> apps) {
        List<MtopTaLocalApp> filtered = new LinkedList<MtopTaLocalApp>();
        for (Object iter : apps) {
            MtopTaLocalApp item = (MtopTaLocalApp) iter;

            // An app with no valid ability code is always kept; one with a code is kept only if
            // the device reports that ability.
            if (!StrUtil.isValidStr(item.code)
                    || DevAbility.getInst().hasAbility(item.code)) {
                filtered.add(item);
            }
        }

        return filtered;
    }
}
