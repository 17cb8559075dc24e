/*
 * Shows a first-run guide as a swipeable ViewPager of image pages and, once the user reaches the
 * last page, hands off to the hosting activity's permission flow. onViewCreated wires the pager to
 * a PageAdapter and a page-change listener. Selecting the final page commits mPermissionReq to
 * activity(), whose callbacks drive the rest. When that flow finishes, the guide activity is
 * closed, the main page is opened and first run is marked as over. The listener is detached in
 * onDestroyView, and the permission callbacks that act check stat().haveView() first.
 */
package com.yunos.tvhelper.ui.trunk.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.trunk.utils.FirstRun;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GuideFragment extends PageFragment {

    // log tag
    private String tag() {
        return LogEx.tag(this);
    }

    ////////////////////////////////
    // === UI logic
    // === Lifecycle

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pager lives in the layout inflated by onCreatePageContentView, so it can only be
        // looked up once the view exists.
        this.mPager = (ViewPager)view().findViewById(R.id.guide_pager);
        this.mPager.setAdapter(new PageAdapter(this.getChildFragmentManager()));
        this.mPager.addOnPageChangeListener(this.mOnPageChangeListener);
    } // onViewCreated

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != this.mPager) {
            // Detaching comes first because the listener dereferences mPager, which is set to null
            // just below.
            this.mPager.removeOnPageChangeListener(this.mOnPageChangeListener);
            this.mPager = null;
        }
    } // onDestroyView

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup baseContainer) {
        super.onCreatePageContentView(inflater, baseContainer);
        inflater.inflate(R.layout.fragment_guide, baseContainer);
    } // onCreatePageContentView

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.GUIDE;
    } // getUtPage

    // === Lifecycle
    ////////////////////////////////

    ////////////////////////////////
    // === members

    // See also: onCreatePageContentView
    private ViewPager mPager;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Only the last page triggers the request: with five pages, selecting index 4 (4 == 5
            // - 1) commits it. Swiping away and back onto it commits it again.
            if (position == mPager.getAdapter().getCount() - 1) {
                activity().commitPermissionReq(mPermissionReq);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Supplies the guide pages from a fixed list built once in the constructor. getItem hands back
     * those prebuilt instances instead of creating new ones, and getCount is the list size.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        private LinkedList<BaseFragment> mFragments = new LinkedList<BaseFragment>();

        PageAdapter(FragmentManager fm) {
            super(fm);
            this.mFragments.add(GuidePageFragment.create(R.mipmap.guide_1));
            this.mFragments.add(GuidePageFragment.create(R.mipmap.guide_2));
            this.mFragments.add(GuidePageFragment.create(R.mipmap.guide_3));
            this.mFragments.add(GuidePageFragment.create(R.mipmap.guide_4));
            // The fifth page shows only a transparent drawable; landing on it is what starts the
            // permission step.
            this.mFragments.add(GuidePageFragment.create(R.drawable.transparent));
        }

        @Override
        public int getCount() {
            return this.mFragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return this.mFragments.get(index);
        }
    } // class PageAdapter

    /**
     * Asks for no permissions (an empty list), so the activity's flow is used here mainly for its
     * onFinished callback. Rationale and denial both answer NEXT to move on.
     */
    private UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public List<String> getExpectedPermissions() {
            return new ArrayList<String>();
        }

        @Override
        public void onShowPermissionRationale(final BasePermissionActivity activity, final String permission) {
            if (stat().haveView()) {
                activity().onPermissionUiResp(UiAppDef.PermissionUiOp.NEXT);
            }
        }

        @Override
        public void onPermissionDenied(final BasePermissionActivity activity, final String permission) {
            if (stat().haveView()) {
                activity().onPermissionUiResp(UiAppDef.PermissionUiOp.NEXT);
            }
        }

        // Runs the hand-off only if the view is still alive: finish this activity, open the main
        // page, then mark first run as over through FirstRun.
        @Override
        public void onFinished(final BasePermissionActivity activity, boolean okFlag, Object... args) {
            if (stat().haveView()) {
                activity().finish();
                MainpageActivity.open(activity());
                FirstRun.setNotFirstRun();
            }
        }
    }; // IPermissionReq

    // === members
    ////////////////////////////////

} // class GuideFragment
