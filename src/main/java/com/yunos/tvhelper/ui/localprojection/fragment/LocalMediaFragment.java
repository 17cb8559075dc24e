/*
 * Builds the local projection main page: a titled page with a back button whose content is a tab
 * strip over a ViewPager of media pages. After the base page frame is inflated, onViewCreated
 * fills the title bar and finds the indicator and pager. initData then binds the adapter to the
 * pager and the pager to the indicator. Each tab selection is reported as an analytics click
 * carrying the tab title, and may re-enter the nowbar container.
 */
package com.yunos.tvhelper.ui.localprojection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.adapter.LocalMediaAdapter;
import com.yunos.tvhelper.ui.third.indicator.TabPageIndicator;

import java.util.Properties;

public class LocalMediaFragment extends PageFragment {
    private TabPageIndicator mIndicator;
    private ViewPager mMediaViewPager;
    private LocalMediaAdapter mMediaAdapter;

    /**
     * Identifies this page to the base PageFragment as LPORJ_MAINPAGE.
     */
    @Override
    protected UtPublic.UtPage getUtPage() { return UtPublic.UtPage.LPORJ_MAINPAGE; }

    public static LocalMediaFragment create() {
        return new LocalMediaFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup root) {
        super.onCreatePageContentView(inflater, root);

        // The two-argument inflate attaches the media layout to root, the content area handed in
        // by the base class, so nothing needs to be returned here.
        inflater.inflate(R.layout.layout_media_content, root);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).
                setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        // title bar text
        String titletext = getString(R.string.title_bar_local_projection);
        // The center element is looked up by class, so it must already have been placed by the
        // setElemAt chain above.
        titlebar().center(TitleElem_title.class).setTitle(titletext);

        mIndicator = (TabPageIndicator)view.findViewById(R.id.media_indicator);
        mMediaViewPager = (ViewPager)view.findViewById(R.id.media_viewpager);
        initData();
    }

    private void initData() {
        mMediaAdapter = new LocalMediaAdapter(getChildFragmentManager());
        mMediaViewPager.setAdapter(mMediaAdapter);
        // Keeps up to three pages on each side of the current one alive, so swiping between tabs
        // does not recreate their fragments.
        mMediaViewPager.setOffscreenPageLimit(3);
        mIndicator.setViewPager(mMediaViewPager);
        mIndicator.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Built when the fragment is constructed, but it reads mMediaAdapter only when a page is
     * selected, which happens after initData has set it.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Properties properties = new Properties();
            properties.put("tab", mMediaAdapter.getPageTitle(position).toString());
            SupportApiBu.api().ut().ctrlClicked("LOCAL_PROJECTION_TAB_CLICK", properties);
            if (stat().haveView()) {
                nowbarContainer().enter();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
