/*
 * Hosts the app store's tabbed pages. Arguments built by create carry the page to select and an
 * optional package name. When the view is built, it shows the content layer, passes the page name
 * to the pager, and, if a package was given, opens that app's detail screen once. The module
 * online and offline callbacks do nothing here, and the environment-check hooks only call up to
 * the base class.
 */
package com.yunos.tvhelper.appstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.appstore.view.AsViewPagerWithTabBarView;
import com.yunos.tvhelper.view.LayerContainerLayout;

public class AppstoreFragment extends AsBaseFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    // extra params
    private static final String EXTRA_SELECT_PAGE = "select_page";
    private static final String EXTRA_SELECT_PACKAGE = "select_pkg";

    // layer related
    private static final int AS_LAYER_CONTENT = 3;

    // public func
    public static AppstoreFragment create(String selPage, String selPkg) {
        // building bundle
        Bundle arg = new Bundle();
        // Either value may be null. A null package skips opening the detail screen.
        arg.putString(EXTRA_SELECT_PAGE, selPage);
        arg.putString(EXTRA_SELECT_PACKAGE, selPkg);

        // building Fragment
        AppstoreFragment fragment = new AppstoreFragment();
        fragment.setArguments(arg);

        // return value
        return fragment;
    }

    // life cycle func
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        // copy params
        mSelectPage = getArguments().getString(EXTRA_SELECT_PAGE);
        mSelectPkg = getArguments().getString(EXTRA_SELECT_PACKAGE);
        LogEx.i(tag(), "select page: " + mSelectPage + ", select package: " + mSelectPkg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");

        // reset vars
        mSelectPkg = null;
        mSelectPage = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // ui
        View view = inflater.inflate(R.layout.as_fragment_appstore, container, false);
        initUI(view);
        mLayerLayout.showOneLayer(AS_LAYER_CONTENT);

        // check extra params
        if (StrUtil.isValidStr(mSelectPkg)) {
            AppDetailActivity.open(getActivity(), mSelectPkg, true);
            // The package is cleared after one use so that rebuilding the view does not open the
            // detail screen again. mSelectPage is kept and passed to the pager each time the view
            // is rebuilt.
            mSelectPkg = null;
        }

        // return value
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        freeUI();
    }

    // member vars
    private String mSelectPage;
    private String mSelectPkg;

    // ui
    private LayerContainerLayout mLayerLayout;
    private AsViewPagerWithTabBarView mPagerWithBar;

    // implement AsBaseFragment
    @Override
    protected String getFragmentNameForUsertrack() {
        return null;
    }

    // overwrite AsBaseFragment
    @Override
    protected void onAsStartCheckEnv() {
        super.onAsStartCheckEnv();
    }

    // overwrite AsBaseFragment
    @Override
    protected void onAsEnvCheckResult(boolean bSucc) {
        super.onAsEnvCheckResult(bSucc);
    }

    // implement AsBaseFragment
    @Override
    protected void onAsModuleOnline() {
    }

    // implement AsBaseFragment
    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
    }

    private void initUI(View view) {
        AssertEx.logic(null != view);

        // titlebar
        initTitlebar(getString(R.string.recommend_app_chinese));

        // LayerLayout
        mLayerLayout = (LayerContainerLayout) view.findViewById(R.id.as_appstore_layer);

        // PagerWithBar
        mPagerWithBar = (AsViewPagerWithTabBarView) view.findViewById(R.id.as_pagerwithbar);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle, and
        // mSelectPage picks the initial tab.
        mPagerWithBar.setFragmentMgr(getChildFragmentManager(), mSelectPage);
    }

    private void freeUI() {
        mLayerLayout = null;
        mPagerWithBar = null;
    }
}
