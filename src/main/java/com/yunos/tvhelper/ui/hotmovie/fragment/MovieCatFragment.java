/*
 * Shows a paged two-column grid of category programs for the channel type given in the arguments,
 * loading more pages as the user scrolls. Page 1 is requested from the connectivity listener when
 * the network is up and nothing has loaded yet; later pages come from the scroll listener. Each
 * response is merged into mProgramList, and mPageMap records which page numbers have been merged,
 * so repeats are skipped. The adapter is built on the first non-empty page and then shares the
 * list. onDestroyView resets the list, the map and the adapter so a new view starts over.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.MovieCatContentAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.CategoryRecommendParamsDO;
import com.yunos.tvhelper.ui.hotmovie.data.MovieCategoryProgramDO;
import com.yunos.tvhelper.ui.hotmovie.decoration.DividerGridItemDecoration;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuCategoryRecommendReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuCategoryRecommendResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieCatFragment extends BaseFragment {

    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;
    private static final int LAYER_EMPTY = 0;
    /**
     * Serves both as the pageSize of each request and as the scroll threshold for loading the next
     * page.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int START_PAGE_INDEX = 1;
    private static final int ROW_ITEM_COUNT = 2;

    private List<MovieCategoryProgramDO> mProgramList = new ArrayList<MovieCategoryProgramDO>();
    /**
     * Keys are merged page numbers and values are that page's item counts; only containsKey is
     * read here.
     */
    private HashMap<Integer, Integer> mPageMap = new HashMap<Integer, Integer>();

    private LayerLayout mLayerlayout;
    private RecyclerView mRecyclerView;
    private MovieCatContentAdapter mAdapter;

    private String mChannelType;
    private String mRecommendDay;
    private String mChannelName;

    /**
     * Updated on every onScrolled and compared with the item count when scrolling settles.
     */
    private int mLastVisibleItemPosition;
    /**
     * hasNext and mCurPage both come from the latest response; the next request asks for mCurPage
     * + 1.
     */
    private boolean hasNext;
    private int mCurPage;

    public static MovieCatFragment create(int channelType, String channelName,
                                          String recommendDay) {
        Bundle data = new Bundle();
        // Stored as a string; requestContent parses it back with Integer.parseInt.
        data.putString("channelType", String.valueOf(channelType));
        data.putString("channelName", channelName);
        data.putString("recommendDay", recommendDay);
        MovieCatFragment fragment = new MovieCatFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.movie_enter_cat_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mChannelType = getArguments().getString("channelType");
        mRecommendDay = getArguments().getString("recommendDay", "");
        mChannelName = getArguments().getString("channelName", "");

        initUI(view);

        // The wait layer is shown while online even though no request is sent here, because the
        // first request comes from the connectivity listener.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerlayout.showOneLayer(LAYER_EMPTY);
        } else {
            mLayerlayout.showOneLayer(LAYER_WAIT);
        }

        ConnectivityMgr.getInst().registerConnectivityListener(mConnectListener);

    }

    private void initUI(View parentView) {
        mLayerlayout = (LayerLayout) parentView.findViewById(R.id.movie_enter_cat_layer);
        mRecyclerView = (RecyclerView) parentView.findViewById(R.id.movie_cat_content_recyclerview);
    }

    private ConnectivityMgr.IConnectivityListener mConnectListener =
            new ConnectivityMgr.IConnectivityListener() {
                @Override
                public void onConnectivityChanged(ConnectivityMgr.ConnectivityType connectivityType) {
                    // Requests only while nothing has been loaded, so a reconnect after content is
                    // shown does not fetch page 1 again.
                    if (connectivityType != ConnectivityMgr.ConnectivityType.NONE &&
                            mProgramList.size() == 0) {
                        requestContent(START_PAGE_INDEX);
                    }
                }
            };

    /**
     * Skips only pages already merged into mPageMap, which it shares with refreshContentView under
     * the same lock. A page still in flight is not yet in the map, so calling again for it sends a
     * second request; that duplicate response is then dropped when it is merged.
     */
    private synchronized void requestContent(int pageIndex) {
        if (mPageMap.containsKey(pageIndex)) {
            return;
        }
        MtopYoukuCategoryRecommendReq req = new MtopYoukuCategoryRecommendReq();
        CategoryRecommendParamsDO paramsDO = new CategoryRecommendParamsDO();
        paramsDO.channelType = Integer.parseInt(mChannelType);
        paramsDO.page = pageIndex;
        paramsDO.pageSize = DEFAULT_PAGE_SIZE;
        // The parameters are serialized to a JSON string with fastjson. For example, channelType
        // 96 and page 2 carry pageSize 10.
        req.programParas = JSON.toJSONString(paramsDO);
        SupportApiBu.api().mtop().sendReq(req, MtopYoukuCategoryRecommendResp.class, mProgramListener);
    }

    private MtopPublic.IMtopListener<MtopYoukuCategoryRecommendResp> mProgramListener =
            new MtopPublic.IMtopListener<MtopYoukuCategoryRecommendResp>() {

                @Override
                public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopYoukuCategoryRecommendResp resp,
                                       MtopPublic.MtopDataSource dataSrc) {
                    refreshContentView(resp);
                }

                @Override
                public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                    // A failure shows the empty layer only when nothing has loaded; otherwise the
                    // existing list stays on screen.
                    if (mProgramList.size() == 0) {
                        mLayerlayout.showOneLayer(LAYER_EMPTY);
                    }
                }
            };

    private synchronized void refreshContentView(MtopYoukuCategoryRecommendResp response) {

        // pageNo and totalPage are parsed before the duplicate check, so even a dropped response
        // updates them. For example, "3" of "5" gives hasNext true, while "5" of "5" gives false.
        mCurPage = Integer.parseInt(response.pageNo);

        int totalPage = Integer.parseInt(response.totalPage);
        hasNext = mCurPage < totalPage;

        if (response.itemList == null || response.itemList.size() == 0 || mPageMap.containsKey(mCurPage)) {
            // empty data or duplicate data
        } else {
            // Recording the page before adding its items makes a later response with the same
            // pageNo a duplicate.
            mPageMap.put(mCurPage, response.itemList.size());
            for (MovieCategoryProgramDO program : response.itemList) {
                mProgramList.add(program);
            }
            // The first non-empty response of a view creates the adapter, attaches the scroll
            // listener and sets up the two-column grid. Later pages only update the shared list.
            if (mAdapter == null) {
                mAdapter = new MovieCatContentAdapter(mProgramList,mChannelName);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.addOnScrollListener(mRecyclerScrollListener);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ROW_ITEM_COUNT);
                int color = Color.parseColor("#1a000000");
                DividerGridItemDecoration decoration = new DividerGridItemDecoration(getContext(),
                        1, color);
                mRecyclerView.addItemDecoration(decoration);
                mRecyclerView.setLayoutManager(layoutManager);
            } else {
                mAdapter.setProgramList(mProgramList);
            }
        }

        // The layer depends on the total merged list, not on this response alone, so an empty
        // later page keeps the content layer.
        if (mProgramList.size() == 0) {
            mLayerlayout.showOneLayer(LAYER_EMPTY);
        } else {
            mLayerlayout.showOneLayer(LAYER_CONTENT);
        }
    }

    private int currentScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            currentScrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();
            // For example, with 20 items and the last visible position at 12, 12 >= 20 - 10 holds,
            // so page mCurPage + 1 is requested if hasNext is set and the network is up. At
            // position 8, nothing is requested.
            if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE && childCount > 0) {
                // load the next page once the last page's worth of items is in view
                if (mLastVisibleItemPosition >= (itemCount - DEFAULT_PAGE_SIZE)) {
                    if (hasNext && ConnectivityMgr.getInst().getCurrentConnectivity() !=
                            ConnectivityMgr.ConnectivityType.NONE) {
                        requestContent(mCurPage + 1);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The cast works because GridLayoutManager extends LinearLayoutManager.
            mLastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
    };

    @Override
    public void onDestroyView() {
        // The listeners are removed and the request cancelled before super, so no callback reaches
        // the views after they are torn down.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectListener);
        SupportApiBu.api().mtop().cancelReqIf(mProgramListener);
        mRecyclerView.removeOnScrollListener(mRecyclerScrollListener);
        // A new view loads from page 1 again and gets its own adapter.
        mProgramList.clear();
        mPageMap.clear();
        mAdapter = null;
        super.onDestroyView();
    }
}
