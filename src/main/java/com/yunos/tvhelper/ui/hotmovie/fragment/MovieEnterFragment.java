/*
 * Shows the movie categories as tabs, each with its own pager page, fetched from a remote request.
 * A layer layout switches between an empty state, a waiting state and the tab content. The view
 * setup only chooses the first layer and registers for connectivity changes. The connectivity
 * listener sends the category request, and a successful non-empty response builds the pager and
 * indicator and selects the tab matching the channel argument. Destroying the view unregisters the
 * listener and cancels any request still pending.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_search;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MyMovieActivity;
import com.yunos.tvhelper.ui.hotmovie.adapter.MovieEnterPageAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.MovieCategoryDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaCategoryListReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaCategoryListResp;
import com.yunos.tvhelper.ui.third.indicator.TabPageIndicator;

import java.util.List;
import java.util.Properties;

public class MovieEnterFragment extends PageFragment {

    /**
     * Layer indices for showOneLayer: empty for no network or a failed or empty response, wait
     * while the request is out, content once tabs are built.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;

    /**
     * Passed as the pager's offscreen page limit, so up to this many pages on each side of the
     * current one stay alive.
     */
    private static final int TAB_FRAGMENT_COUNT = 6;

    private LayerLayout mLayerLayout;
    private TabPageIndicator mPageIndicator;
    private ViewPager mViewPager;
    private MovieEnterPageAdapter mTabPageAdapter;
    /**
     * Stays null until a non-empty response arrives; the connectivity listener checks it so a
     * loaded list is not fetched again.
     */
    private List<MovieCategoryDO> mCategoryList;
    private boolean mIsRemoteMode;
    private String mChannel;
    private String mRecommendDay;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Ignores clicks that arrive after the page has lost its view.
            if (!stat().haveView())
                return;

            SupportApiBu.api().ut().ctrlClicked("my_movie");

            MyMovieActivity.open(activity());
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType connType) {
            // This is the only place the category request is sent. Because a failure leaves
            // mCategoryList null, a failed or empty load is retried on the next change to any
            // connectivity other than NONE.
            if (connType != ConnectivityMgr.ConnectivityType.NONE &&
                    mCategoryList == null) {
                fetchMovieChannels();
            }
        }
    };

    private MtopPublic.IMtopListener<MtopTaCategoryListResp> mChannelListener = new MtopPublic.IMtopListener<MtopTaCategoryListResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaCategoryListResp resp, MtopPublic.MtopDataSource dataSrc) {
            refreshContentView(resp);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            // The list stays null here, so a later connectivity change triggers another attempt.
            mLayerLayout.showOneLayer(LAYER_EMPTY);
        }
    };

    /**
     * The values travel in the argument Bundle so they survive fragment re-creation; onViewCreated
     * reads them back.
     */
    public static MovieEnterFragment create(boolean isRemoteMode, String channel, String recommendDay) {
        MovieEnterFragment fr = new MovieEnterFragment();

        Bundle args = new Bundle();
        args.putBoolean("isRemoteMode", isRemoteMode);
        args.putString("channel", channel);
        args.putString("recommendDay", recommendDay);
        fr.setArguments(args);

        return fr;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MOVIE;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.movie_enter_view, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be read before initTitleBar, which branches on mIsRemoteMode.
        mIsRemoteMode = getArguments().getBoolean("isRemoteMode");
        mChannel = getArguments().getString("channel");
        mRecommendDay = getArguments().getString("recommendDay");

        initTitleBar();

        mLayerLayout = (LayerLayout)view.findViewById(R.id.movie_enter_layer);
        mPageIndicator = (TabPageIndicator)view.findViewById(R.id.movie_enter_pageIndicator);
        mViewPager = (ViewPager)view.findViewById(R.id.movie_enter_viewpager);

        // With no connection the empty layer shows at once; otherwise the wait layer stays until
        // the listener's request answers.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerLayout.showOneLayer(LAYER_EMPTY);
        } else {
            mLayerLayout.showOneLayer(LAYER_WAIT);
        }

        ConnectivityMgr.getInst().registerConnectivityListener(mConnectListener);
    }

    private void initTitleBar() {
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
            .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
            .setElemAt(new TitleElem_search(), TitlebarDef.TitlebarRoomId.RIGHT_1);

        // In remote mode the person button that opens My Movie is not added.
        if (!mIsRemoteMode) {
            titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_2);
            TitleElem_imgbtn elemImgBtn = titlebar().r2(TitleElem_imgbtn.class);
            elemImgBtn.setClickListener(mOnClickListener);
            elemImgBtn.setImg(R.drawable.ic_person_selector);
        }

        String title = getString(R.string.title_bar_movie);
        titlebar().center(TitleElem_title.class).setTitle(title);
        titlebar().r1(TitleElem_search.class).setPrimaryTarget(IUiApi_trunk.SearchTarget.VIDEO);
    }

    private void fetchMovieChannels() {
        MtopTaCategoryListReq req = new MtopTaCategoryListReq();
        SupportApiBu.api().mtop().sendReq(req, MtopTaCategoryListResp.class, mChannelListener);
    }

    private void refreshContentView(MtopTaCategoryListResp resp) {
        // A null response, a null list and a list with zero categories all end on the empty layer.
        if (resp != null && resp.categoryList != null && resp.categoryList.size() != 0) {
            mCategoryList = resp.categoryList;
            mLayerLayout.showOneLayer(LAYER_CONTENT);
            mTabPageAdapter = new MovieEnterPageAdapter(getChildFragmentManager(), mCategoryList, mRecommendDay);
            mViewPager.setAdapter(mTabPageAdapter);
            mViewPager.setOffscreenPageLimit(TAB_FRAGMENT_COUNT);

            // The indicator builds its tabs from the pager's adapter, so the adapter is set on the
            // pager first.
            mPageIndicator.setViewPager(mViewPager);
            int channelIndex = getChannelIndex(mChannel, mCategoryList);
            mPageIndicator.setCurrentItem(channelIndex);
            // The listener is attached only after the channel tab is selected, and onPageSelected
            // is then called directly. This way the first shown tab is logged and the nowbar
            // entered once.
            mPageIndicator.setOnPageChangeListener(onPageChangeListener);
            onPageChangeListener.onPageSelected(channelIndex);

        } else {
            mLayerLayout.showOneLayer(LAYER_EMPTY);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Properties p = new Properties();
            // mTabPageAdapter is non-null here because this listener is registered only in
            // refreshContentView, after the adapter is created.
            p.put("tab_name", mTabPageAdapter.getPageTitle(position).toString());
            p.put("tab_type", "movie");
            SupportApiBu.api().ut().ctrlClicked("tab", p);

            if (stat().haveView())
                nowbarContainer().enter();
        }
    };

    /**
     * Returns the position of the first category whose channelType, as a string, equals channel.
     * For example, channel "3" with types 1, 3, 5 gives 1. An invalid channel or no match gives 0,
     * the first tab.
     */
    private int getChannelIndex(String channel, List<MovieCategoryDO> categoryList) {
        int index = 0;
        if (StrUtil.isValidStr(channel)) {
            for (MovieCategoryDO mcdo : categoryList) {
                if (channel.equals(String.valueOf(mcdo.channelType))) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops connectivity callbacks and pending responses from reaching the layer layout and
        // pager once the view is gone.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectListener);
        SupportApiBu.api().mtop().cancelReqIf(mChannelListener);
    }
}
