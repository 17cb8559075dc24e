/*
 * Shows one app category as a three-column grid that loads more pages as the user scrolls. create
 * stores the category's id, type and name as fragment arguments, and onCreateView reads them back,
 * shows the wait layer and requests page 1. Every response goes through one listener into
 * refreshContentView, which appends its apps to a shared list, records the current page and total,
 * and builds the adapter on the first response. The scroll listener asks for the next page when
 * scrolling stops near the end while fewer items are loaded than the total, and onDestroyView
 * clears the list and cancels pending requests.
 */
package com.yunos.tvhelper.ui.appstore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.adapter.AppListAdapter;
import com.yunos.tvhelper.ui.appstore.data.AppDO;
import com.yunos.tvhelper.ui.appstore.data.CategoryDO;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppListReq;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppListResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的分类详情。
 */
public class AppCatFragment extends Fragment {
    /**
     * Indices given to LayerLayout.showOneLayer; a failed request with nothing shown yet shows the
     * empty layer.
     */
    private final int LAYER_EMPTY = 0;
    private final int LAYER_WAIT = 1;
    private final int LAYER_CONTENT = 2;

    private String mCatId;
    private String mCatType;
    private String mCatName;
    private AppListAdapter mAppListAdapter;
    /**
     * Current page and total item count as reported by the latest response; the scroll check
     * compares the loaded item count against mTotal.
     */
    private int mCurPage;
    private int mTotal;
    /**
     * Updated on every scroll event and read only when scrolling stops.
     */
    private int mLastVisibleItemPosition; // 最后可见条目
    private RecyclerView mRecyclerView;
    private LayerLayout mLayerContainer;
    /**
     * Accumulates apps from every page in arrival order; the adapter is handed this same list, and
     * its size tells the failure handler whether anything is on screen yet.
     */
    private List<AppDO> mAppList = new ArrayList<>();
    /**
     * Sent as a string with every request, whether first page or later.
     */
    private int DEFAULT_PAGE_SIZE = 24;
    /**
     * Serves both as the grid's column count and as how close to the end, one row of three, the
     * last visible item must be before another page is fetched.
     */
    private int DEFAULT_ITEM_COIUNT = 3;
    private MtopPublic.IMtopListener<MtopTaGetAppListResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaGetAppListResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaGetAppListResp resp, MtopPublic.MtopDataSource dataSource) {
            // First and later pages both arrive here; refreshContentView appends rather than
            // replaces.
            refreshContentView(resp);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr error) {
            // A later page's failure keeps the pages already shown.
            if (mAppList.size() == 0) {
                mLayerContainer.showOneLayer(LAYER_EMPTY);
            }
        }
    };
    private int currentScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Highest page already requested by scrolling, so each page is asked for once even when more
     * idle events arrive before the response moves mCurPage forward.
     */
    private int mNextPage = 0;
    private RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            currentScrollState = newState;

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();//可见条目
            int itemCount = layoutManager.getItemCount();//总数
            // Example: with 24 items loaded, total 60 and page 1 current, stopping with item 21 or
            // later visible requests page 2 and sets mNextPage to 2; later idle stops skip until a
            // response sets mCurPage to 2.
            if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                    && visibleItemCount > 0
                    && mLastVisibleItemPosition >= itemCount - DEFAULT_ITEM_COIUNT
                    && itemCount < mTotal && mNextPage < (mCurPage + 1)) {
                requestNextPage(mCurPage + 1);
                mNextPage = mCurPage + 1; // 避免重复请求
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The cast holds because refreshContentView installs a GridLayoutManager, which
            // extends LinearLayoutManager.
            mLastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
    };


    /**
     * Puts the category fields into arguments under the keys onCreateView reads back, so the
     * fragment must be built here.
     */
    public static AppCatFragment create(CategoryDO categoryDO) {
        AppCatFragment catFragment = new AppCatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("catId",categoryDO.catId);
        bundle.putString("catType",categoryDO.catType);
        bundle.putString("catName",categoryDO.name);

        catFragment.setArguments(bundle);
        return catFragment;
    }

    public AppCatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Relies on create having set arguments; without them getArguments returns null here.
        mCatId = getArguments().getString("catId");
        mCatType = getArguments().getString("catType");
        mCatName = getArguments().getString("catName");
        View root = inflater.inflate(R.layout.appstore_category, container, false);
        initUI(root);

        return root;
    }

    private void initUI(View root) {
        mLayerContainer = (LayerLayout) root.findViewById(R.id.category_container_layer);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.category_recycleview);

        // Page numbering starts at 1; the wait layer stays until the first response or failure
        // replaces it.
        requestMtopCategory("1");
        mLayerContainer.showOneLayer(LAYER_WAIT);
    }

    /**
     * Builds a list request for this category and page; requestNextPage builds the same request
     * from an int page number.
     */
    public void requestMtopCategory(String pageNum) {
        MtopTaGetAppListReq mtopReq = new MtopTaGetAppListReq();
        mtopReq.catId = mCatId;
        mtopReq.catType = mCatType;
        mtopReq.page = pageNum;
        mtopReq.page_size = "" + DEFAULT_PAGE_SIZE;

        // The device model is attached only while a device connection is established; otherwise
        // the request goes without it.
        if (IdcApiBu.api().idcComm().isEstablished()) {
            mtopReq.device_model = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevModel;
        }

        SupportApiBu.api().mtop().sendReq(mtopReq, MtopTaGetAppListResp.class, mMtopListener);
    }

    private void refreshContentView(MtopTaGetAppListResp appLists) {
        // Overwritten by each response, so both reflect the most recent page received.
        mCurPage = appLists.curPage;
        mTotal = appLists.total;
        // A null or empty list adds nothing, yet the content layer is still shown below.
        if (null != appLists.list && appLists.list.size() > 0) {
            for(int index = 0; index < appLists.list.size(); index++) {
                mAppList.add(appLists.list.get(index));
            }
        }
        mLayerContainer.showOneLayer(LAYER_CONTENT);
        // The adapter, scroll listener and grid manager are set up only once per view; later pages
        // hand the same growing list to the adapter.
        if (null == mAppListAdapter) {
            mAppListAdapter = new AppListAdapter(getActivity(), mAppList);
            mAppListAdapter.setCatName(mCatName);
            mRecyclerView.setAdapter(mAppListAdapter);
            mRecyclerView.addOnScrollListener(mRecyclerScrollListener);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), DEFAULT_ITEM_COIUNT);
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            // Passes the same list instance again after new items were appended to it.
            mAppListAdapter.setAppList(mAppList);
        }
    }

    private void requestNextPage(int page) {
        MtopTaGetAppListReq mtopReq = new MtopTaGetAppListReq();
        mtopReq.catId = mCatId;
        mtopReq.catType = mCatType;
        mtopReq.page = "" + page;
        mtopReq.page_size = "" + DEFAULT_PAGE_SIZE;

        if (IdcApiBu.api().idcComm().isEstablished()) {
            mtopReq.device_model = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevModel;
        }

        SupportApiBu.api().mtop().sendReq(mtopReq, MtopTaGetAppListResp.class, mMtopListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending requests on this listener are cancelled, and the list stops asking for pages, so
        // no callback reaches the destroyed views.
        mAppList.clear();
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        mRecyclerView.removeOnScrollListener(mRecyclerScrollListener);
        mAppListAdapter = null;
        // Reset so scrolling in a recreated view can request pages again.
        mNextPage = 0;
    }
}
