/*
 * Shows a recommendation page as a vertical list of app categories, with a search bar as the list
 * header that opens the search screen. When the app store module comes online, it shows a progress
 * layer and sends one HTTP request for the "type" argument; the response creates one
 * AppCategoryAdapter per returned category. Each adapter reads its apps from the shared provider
 * for that category code. The outer adapter draws each category as a row with a name, a "show all"
 * link and a horizontal list bound to that category's adapter. Going offline cancels the pending
 * request, closes and drops every category adapter, and hides all layers.
 */
package com.yunos.tvhelper.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.appmgr.AppCategoryMgr;
import com.yunos.tvhelper.appstore.appmgr.AppCategoryProvider;
import com.yunos.tvhelper.appstore.data.AppCollection;
import com.yunos.tvhelper.appstore.data.AppListDO;
import com.yunos.tvhelper.appstore.http.AsHttpBaseReq;
import com.yunos.tvhelper.appstore.http.AsHttpBaseResp;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.http.AsHttpRespWrapper;
import com.yunos.tvhelper.appstore.http.AsHttp_RecommendApps_Req;
import com.yunos.tvhelper.appstore.http.AsHttp_RecommendApps_Resp;
import com.yunos.tvhelper.appstore.view.AsAppItemView_HListCommon;
import com.yunos.tvhelper.view.LayerContainerLayout;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Controller: Fragment for app store / recommend app list
 */
public class RecommendAppFragment extends AsBaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogEx.i(tag(), "hit");

        // Passing the container with false takes layout params from it without attaching; the
        // fragment attaches the returned view itself.
        View layout = inflater.inflate(R.layout.as_fragment_recommendapp, container, false);

        // Inflated without a parent because it becomes a list header below, so it scrolls together
        // with the category rows.
        View searchView = inflater.inflate(R.layout.as_fragment_recommendapp_searchbar, null);
        EditText edit = (EditText) searchView.findViewById(R.id.as_search_edit);
        // The field cannot take focus or accept typing here, so a tap goes to
        // mSearchClickListener, which opens AppSearchActivity.
        edit.setFocusable(false);
        edit.setOnClickListener(mSearchClickListener);

        mListView = (ListView) layout.findViewById(R.id.as_recommendapp_list);
        // Added before setAdapter, which older ListView versions require for header views.
        mListView.addHeaderView(searchView);
        mListView.setAdapter(mListAdapter);

        mLayerLayout = (LayerContainerLayout) layout.findViewById(R.id.as_recommendapp_layer);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogEx.i(tag(), "hit");

        // Dropping the references lets the destroyed views be collected; both are assigned again
        // by the next onCreateView.
        mLayerLayout = null;
        mListView = null;
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "hit");

        // layer 2: progress
        mLayerLayout.showOneLayer(2);

        fetchRecommendPage();
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit");

        // Removes the request that may still be in flight, and resets the key so the assertion in
        // the next fetchRecommendPage passes.
        if (null != mHttpKey) {
            AsHttpMgr.getInst().removeReqIf(mHttpKey);
            mHttpKey = null;
        }

        // closeObj unregisters each adapter from its provider and makes its count zero; clearing
        // the list then drops the outer row count to zero before the refresh below.
        if (!mCategoryAdapters.isEmpty()) {
            for (AppCategoryAdapter each : mCategoryAdapters) {
                each.closeObj();
            }
            mCategoryAdapters.clear();
        }
        mListAdapter.notifyDataSetChanged();

        mLayerLayout.hideAll();
    }

    private void fetchRecommendPage() {
        LogEx.i(tag(), "hit");

        // The fragment must be created with a non-empty "type" argument, or the assertion below
        // fails.
        String type = getArguments().getString("type");
        AssertEx.logic(StrUtil.isValidStr(type));
        LogEx.i(tag(), "type: " + type);

        AsHttp_RecommendApps_Req req = new AsHttp_RecommendApps_Req();
        req.params.type = type;

        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
        // wrapper with its nested AsHttp_RecommendApps_Resp; a plain class literal would lose the
        // type parameter.
        Type respType = new TypeToken<AsHttpRespWrapper<AsHttp_RecommendApps_Resp>>() {
        }.getType();

        // Only one recommend request may be outstanding at a time; the key is what
        // onAsModuleOffline uses to cancel it.
        AssertEx.logic(null == mHttpKey);
        mHttpKey = AsHttpMgr.getInst().sendReq(req, mFetchRecommendAppListener, respType);
    }

    private View.OnClickListener mSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.as_search_edit == id) {
                startActivity(new Intent(getActivity(), AppSearchActivity.class));

            } else {
                // This listener is attached only to the search field, so any other id is treated
                // as a logic error.
                AssertEx.logic(false);
            }
        }
    };

    /**
     * One adapter per category, in response order. It is filled by onHttpResp and emptied by
     * onAsModuleOffline, and its size is the outer list's row count.
     */
    private ArrayList<AppCategoryAdapter> mCategoryAdapters = new ArrayList<AppCategoryAdapter>();

    private AdapterView.OnItemClickListener mOnAppItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the AppListDO that updateView stored on the item view when it was bound.
            AppListDO info = (AppListDO) view.getTag();
            AppDetailActivity.open(getActivity(), info.uniqIdentity, true);
        }
    };

    /**
     * View holder for a category row: it caches child views so recycled rows skip findViewById,
     * and it keeps the row's show-all listener so its category code can be swapped on rebind.
     */
    private class ListViewTag {

        public TextView mCategoryName;
        public View mShowAll;
        public HListView mCategoryHListView;
        public LayerContainerLayout mCategoryLayerLayout;

        public ListElementClickListener mShowAllClickListener;
    }

    /**
     * One instance belongs to each row view and is reused across bindings; getView calls
     * updateCatCode every time, so a click opens the category the row currently shows.
     */
    private class ListElementClickListener implements View.OnClickListener {

        private String mCatCode;

        public void updateCatCode(String catCode) {
            AssertEx.logic(StrUtil.isValidStr(catCode));
            mCatCode = catCode;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.as_category_showall == id) {
                AppCategoryActivity.open(getActivity(), mCatCode);
            }
        }
    }

    /**
     * Both callbacks refresh the category's horizontal adapter and the outer list, because the
     * outer getView picks the row's layers from the provider's status.
     */
    private class FetchAppCategoryListener implements AppCategoryProvider.IFetchAppCategoryListener {

        private AppCategoryAdapter mAdapter;

        public FetchAppCategoryListener(AppCategoryAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onProgress(boolean bComplete) {
            mAdapter.notifyDataSetChanged();
            mListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(AsHttpMgr.AsHttpErr emErr) {
            mAdapter.notifyDataSetChanged();
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for one category's horizontal list. It reads items straight from the provider's
     * mApps list that AppCategoryMgr returns for the category code. It registers a listener on
     * construction, and closeObj must be called before it is discarded.
     */
    private class AppCategoryAdapter extends BaseAdapter {

        public AppCategoryAdapter(String catCode) {
            AssertEx.logic(StrUtil.isValidStr(catCode));

            mCatCode = catCode;
            mAC = AppCategoryMgr.getInst().getAC(mCatCode);

            mProvider = AppCategoryMgr.getInst().getProvider(mCatCode);
            mFetchAppCategoryListener = new FetchAppCategoryListener(this);
            mProvider.registerFetchAppCategoryListener(mFetchAppCategoryListener);
        }

        public void closeObj() {
            if (null != mProvider) {
                mProvider.unregisterFetchAppCategoryListenerIf(mFetchAppCategoryListener);
                mProvider = null;
            }

            mCatCode = null;
            mAC = null;
            mFetchAppCategoryListener = null;

            // Any horizontal list still bound to this adapter redraws, now with zero items.
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return 0 == getCount();
        }

        @Override
        public int getCount() {
            // Becomes zero once closeObj has dropped the provider, so a closed adapter draws
            // nothing.
            return null != mProvider ? mProvider.mApps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the app; the app data is reached through the item
            // view's tag.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View v, ViewGroup parent) {
            if (null == v) {
                v = (AsAppItemView_HListCommon) LayoutInflater.from(getActivity()).inflate(
                        R.layout.as_appitem_for_hlistcommon, null);

            } else {
                // just use old view
            }

            AsAppItemView_HListCommon view = (AsAppItemView_HListCommon) v;
            // Binds the app at this position from the provider's current list, so the count and
            // the items come from the same list.
            updateView(view, mProvider.mApps.get(position));
            return view;
        }

        public AppCategoryProvider getProvider() {
            AssertEx.logic(null != mProvider);
            return mProvider;
        }

        public String getCatCode() {
            AssertEx.logic(StrUtil.isValidStr(mCatCode));
            return mCatCode;
        }

        public AppCollection getAC() {
            AssertEx.logic(null != mAC);
            return mAC;
        }

        private void updateView(AsAppItemView_HListCommon view, AppListDO info) {
            AssertEx.logic(null != view);
            AssertEx.logic(null != info);

            // A recycled view may still show another app, so it is reset before the new logo and
            // name are set.
            view.reset();

            view.setAppImage(info.logo);
            view.setAppName(info.name);

            // Read back by mOnAppItemClickListener to find which app was tapped.
            view.setTag(info);
        }

        private String mCatCode;
        private AppCategoryProvider mProvider;
        private AppCollection mAC;
        private FetchAppCategoryListener mFetchAppCategoryListener;
    }

    /**
     * Outer adapter with one row per category. ListView wraps it with the search header, so its
     * positions start at 0 for the first category.
     */
    private BaseAdapter mListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mCategoryAdapters.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View v, ViewGroup parent) {
            ListViewTag tag;
            // A fresh row gets its holder and listeners wired once; a recycled row only reuses
            // them.
            if (null == v) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.as_category_item, null);

                tag = new ListViewTag();

                tag.mCategoryName = (TextView) v.findViewById(R.id.as_category_name);

                tag.mShowAll = v.findViewById(R.id.as_category_showall);
                tag.mCategoryHListView = (HListView) v.findViewById(R.id.as_category_content);
                tag.mCategoryLayerLayout = (LayerContainerLayout) v.findViewById(R.id.as_category_layer);

                tag.mShowAllClickListener = new ListElementClickListener();
                v.setTag(tag);

                tag.mShowAll.setOnClickListener(tag.mShowAllClickListener);
                tag.mCategoryHListView.setOnItemClickListener(mOnAppItemClickListener);

            } else {
                tag = (ListViewTag) v.getTag();
            }

            AppCategoryAdapter adapter = mCategoryAdapters.get(position);
            
            // The category's fetch is requested when its row is bound, not when its adapter is
            // created.
            adapter.getProvider().startFetchAppCategoryIf();
            tag.mCategoryHListView.setAdapter(adapter);
            tag.mCategoryName.setText(adapter.getAC().name);
            tag.mShowAllClickListener.updateCatCode(adapter.getCatCode());

            // All layers are hidden first, so a row recycled from another category does not keep
            // its old layers. Idle or working shows progress and content together. Failed, or
            // complete with zero apps, sets a message text instead. Complete with apps shows
            // content only.
            tag.mCategoryLayerLayout.hideAll();

            // layers: 0 content, 2 progress
            AppCategoryProvider.FetchAppCategoryStat emFetchStat = adapter.getProvider().getStatus();
            if (AppCategoryProvider.FetchAppCategoryStat.idle == emFetchStat
                    || AppCategoryProvider.FetchAppCategoryStat.working == emFetchStat) {
                tag.mCategoryLayerLayout.showLayer(2);
                tag.mCategoryLayerLayout.showLayer(0);

            } else if (AppCategoryProvider.FetchAppCategoryStat.failed == emFetchStat) {
                tag.mCategoryLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_failed));

            } else if (AppCategoryProvider.FetchAppCategoryStat.complete == emFetchStat) {
                if (adapter.isEmpty()) {
                    tag.mCategoryLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_empty));
                } else {
                    tag.mCategoryLayerLayout.showLayer(0);
                }

            } else {
                AssertEx.logic(false);
            }

            return v;
        }
    };

    /* http */
    private AsHttpMgr.AsHttpReqListener mFetchRecommendAppListener = new AsHttpMgr.AsHttpReqListener() {

        @Override
        public void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp asResp, AsHttpMgr.AsHttpErr emErr) {
            // The list must be empty here, because it is only filled by this callback and is
            // cleared when the module goes offline.
            AssertEx.logic(mCategoryAdapters.isEmpty());

            boolean bSucc = false;
            // -1 means no message; otherwise the value holds a string resource id. A null response
            // yields the failed text, success with zero categories yields the empty text, and
            // success with three categories refreshes the list and shows layer 0 with three rows.
            int emptyError = -1;

            AsHttp_RecommendApps_Resp resp = (AsHttp_RecommendApps_Resp) asResp;
            if (null != resp) {
                for (AppCollection each: resp.categoryList) {
                    // The collection is registered first because the adapter's constructor looks
                    // up both the collection and its provider in AppCategoryMgr by the same
                    // catCode.
                    AppCategoryMgr.getInst().addCategoryIf(each);
                    mCategoryAdapters.add(new AppCategoryAdapter(each.catCode));
                }

                bSucc = true;

            } else {
                LogEx.e(tag(), "fetch recommend app list failed");
            }

            if (bSucc) {
                if (mCategoryAdapters.isEmpty()) {
                    emptyError = R.string.as_fetch_recommend_app_empty;
                }

            } else {
                emptyError = R.string.as_fetch_recommend_app_failed;
            }

            if (-1 != emptyError) {
                mLayerLayout.setEmptyText(getString(emptyError));

            } else {
                mListAdapter.notifyDataSetChanged();
                mLayerLayout.showOneLayer(0);
            }
        }
    };

    /**
     * Handle returned by sendReq; onAsModuleOffline passes it to removeReqIf and then resets it to
     * null.
     */
    private Object mHttpKey;

    /* ui */
    private ListView mListView;
    /**
     * Page-level layers, with 0 for the content list and 2 for progress. It is set in onCreateView
     * and null after onDestroyView.
     */
    private LayerContainerLayout mLayerLayout;
}
