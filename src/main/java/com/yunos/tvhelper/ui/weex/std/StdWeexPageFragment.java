/*
 * Puts a back element in the title bar and a new WeexFragment into std_weex_container each time
 * the view is created, then renders that fragment on the first onStart with the params stored by
 * create. setNeedTitlebar and setNeedNowbar do nothing when the page has no title bar or now bar.
 */
package com.yunos.tvhelper.ui.weex.std;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;

/**
 * The page of StdWeexActivity: a title bar with back over a WeexFragment showing the page of
 * its WeexParams. The Weex page may hide the title bar and the now bar (setNeedTitlebar,
 * setNeedNowbar).
 */
public class StdWeexPageFragment extends PageFragment {

    private static final String EXTRA_PARAMS = "weex_params";

    public static StdWeexPageFragment create(WeexParams params) {
        StdWeexPageFragment fragment = new StdWeexPageFragment();
        // Stored in the arguments so they survive the system recreating the fragment.
        fragment.getArgumentsEx(true).putSerializable(EXTRA_PARAMS, params);
        return fragment;
    }

    private WeexParams params() {
        return (WeexParams) getArgumentsEx(false).getSerializable(EXTRA_PARAMS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        mWeexFragment = new WeexFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.std_weex_container, mWeexFragment)
                .commit();
        // Runs the commit now instead of later, so the child is attached before onStart tries to
        // render it.
        getChildFragmentManager().executePendingTransactions();
    }

    private WeexFragment mWeexFragment;

    @Override
    public void onStart() {
        super.onStart();
        // the Weex page has its view only once this page is started; it renders once
        if (null == mWeexFragment.params()) {
            // A later onStart, such as on return from another page, finds params set and keeps the
            // rendered page; a recreated view brings a new WeexFragment, which renders again.
            mWeexFragment.render(params());
        }
    }

    public void setNeedTitlebar(boolean need) {
        // The title bar's view may not exist; then nothing changes.
        if (haveTitlebar() && null != titlebar().getView()) {
            titlebar().getView().setVisibility(need ? View.VISIBLE : View.GONE);
        }
    }

    public void setNeedNowbar(boolean need) {
        if (haveNowbar()) {
            if (need) {
                nowbarContainer().enter();
            } else {
                nowbarContainer().leave();
            }
        }
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_std_weex, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Reads the arguments each time, so it relies on create having stored params.
        return params().mUtPage;
    }
}
