/*
 * Builds the home page as a drawer layout. It inflates the combo layout and places a
 * MainpageFragment in the content slot and a PcenterFragment in the left slot, as child fragments.
 * The DrawerLayout reference is kept only from onViewCreated until onDestroyView. openLeftDrawer
 * and closeLeftDrawer do nothing outside that window. TitleElem_mainpage uses closeLeftDrawer to
 * dismiss the left panel.
 */
package com.yunos.tvhelper.ui.trunk.mainpage_combo;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mainpage.MainpageFragment;
import com.yunos.tvhelper.ui.trunk.pcenter.PcenterFragment;

public class MainpageComboFragment extends PageFragment
{
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The drawer is cached here so the open and close methods need no lookup; onDestroyView
        // clears it again.
        mDrawerLayout = (DrawerLayout) view().findViewById(R.id.mainpage_combo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mDrawerLayout = null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_mainpage_combo, container);

        // Both children are replaced in one transaction, so they appear together. Because they use
        // the child fragment manager, they are tied to this fragment's lifecycle rather than the
        // activity's.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.mainpage_combo_content, new MainpageFragment())
                .replace(R.id.mainpage_combo_left, new PcenterFragment())
                .commit()
        ;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.HOME;
    }

    /**
     * The haveView guard matters because mDrawerLayout is null before onViewCreated and after
     * onDestroyView; without it the call would throw. Gravity.START targets the drawer on the
     * leading edge, which is left in left-to-right layouts.
     */
    public void openLeftDrawer()
    {
        if (!stat().haveView()) {
            return;
        }

        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void closeLeftDrawer()
    {
        if (!stat().haveView()) {
            return;
        }

        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * This is non-null only between onViewCreated and onDestroyView.
     */
    private DrawerLayout mDrawerLayout;
}
