/*
 * Shows app categories recommended for the "type" argument. Each category is a row holding a
 * horizontal list of its apps. Creating the view sends one HTTP request. Its response registers
 * every category in the shared AppCategoryMgr and builds one AppCategoryAdapter per category,
 * which the outer list then displays. Binding a row asks that category's provider to fetch apps,
 * and a per-category listener refreshes both the row and the outer list as progress or errors
 * arrive. onDestroyView clears the manager, the adapters and any pending request, so a recreated
 * view starts again from an empty state.
 */
package com.yunos.tvhelper.appstore.fragment;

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
import com.yunos.tvhelper.appstore.activity.AppCategoryActivity;
import com.yunos.tvhelper.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.appstore.activity.AppSearchActivity;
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

public class RecommendAppFragment extends AsBaseFragment {

    private LayerContainerLayout mLayerLayout;
    private ListView mListView;
    /**
     * One adapter per category, in response order; the outer adapter's position indexes straight
     * into this list.
     */
    private ArrayList<AppCategoryAdapter> mCategoryAdapters = new ArrayList<AppCategoryAdapter>();
    /**
     * Key returned by sendReq for the outstanding request, or null when none is pending;
     * fetchRecommendPage asserts it is null before sending.
     */
    private Object mHttpKey;

    private String tag() {
        return LogEx.tag(this);
    }

    public static RecommendAppFragment create() {
        return new RecommendAppFragment();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogEx.i(tag(), "hit");

        // create view
        View rootView = inflater.inflate(R.layout.as_fragment_recommendapp, container, false);
        View searchHeaderView = inflater.inflate(R.layout.as_fragment_recommendapp_searchbar, null);
        EditText searchEdit = (EditText) searchHeaderView.findViewById(R.id.as_search_edit);
        // Not focusable, so a tap reaches the click listener, which opens the search screen
        // instead of starting text entry here.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(mSearchClickListener);

        // init listview
        mListView = (ListView) rootView.findViewById(R.id.as_recommendapp_list);
        // The header is added before setAdapter, which older Android versions require.
        mListView.addHeaderView(searchHeaderView);
        mListView.setAdapter(mListAdapter);
        mLayerLayout = (LayerContainerLayout) rootView.findViewById(R.id.as_recommendapp_layer);
        // Only layer 2 is shown until the response listener either sets an empty text or switches
        // to layer 0.
        mLayerLayout.showOneLayer(2);
        
        // request data
        fetchRecommendPage();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogEx.i(tag(), "hit");

        // Clearing the shared manager and the adapter list lets the response listener's empty-list
        // assertion hold for the next view.
        AppCategoryMgr.getInst().clear();
        mCategoryAdapters.clear();

        if (mHttpKey != null) {
            // The response listener dereferences mLayerLayout, which is nulled below, so the
            // pending request is removed by its key first.
            AsHttpMgr.getInst().removeReqIf(mHttpKey);
            mHttpKey = null;
        }

        mLayerLayout = null;
        mListView = null;
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return "AsRecommendApp";
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "hit");
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit");
    }

    private View.OnClickListener mSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.as_search_edit == id) {
                startActivity(new Intent(getActivity(), AppSearchActivity.class));
            }
            else {
                // Any view other than the search field reaching this listener fails the logic
                // assertion.
                AssertEx.logic(false);
            }
        }
    };

    /**
     * Outer list adapter: one row per category adapter. Both getItem and getItemId return the
     * position itself.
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewTag tag = null;

            // Holder pattern: a new row gets a tag holding its child views and its own show-all
            // listener. A recycled row reuses that tag and is only rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.as_category_item, null);
                tag = new ListViewTag();
                tag.mCategoryName = (TextView) convertView.findViewById(R.id.as_category_name);
                tag.mShowAll = convertView.findViewById(R.id.as_category_showall);
                tag.mCategoryHListView = (HListView) convertView.findViewById(R.id.as_category_content);
                tag.mCategoryLayerLayout = (LayerContainerLayout) convertView.findViewById(R.id.as_category_layer);
                tag.mShowAllClickListener = new ListElementClickListener();
                convertView.setTag(tag);
                tag.mShowAll.setOnClickListener(tag.mShowAllClickListener);
                tag.mCategoryHListView.setOnItemClickListener(mOnAppItemClickListener);
            }
            else {
                tag = (ListViewTag) convertView.getTag();
            }

            AppCategoryAdapter categoryAdapter = mCategoryAdapters.get(position);

            // Each bind asks the provider to start fetching, but the row is drawn from the
            // provider's current status. Later results arrive through FetchAppCategoryListener,
            // whose notifyDataSetChanged calls rebind this row.
            categoryAdapter.getProvider().startFetchAppCategoryIf(); // start fetch but not rely on fetch result

            tag.mCategoryHListView.setAdapter(categoryAdapter);
            tag.mCategoryName.setText(categoryAdapter.getAC().name);
            // A recycled row's listener still points at its previous category, so it is repointed
            // at the category bound now.
            tag.mShowAllClickListener.updateCatCode(categoryAdapter.getAC());

            // Clears every layer left from the previous binding. Each status branch then sets only
            // what applies to it.
            tag.mCategoryLayerLayout.hideAll();
            AppCategoryProvider.FetchAppCategoryStat emFetchStat = categoryAdapter.getProvider().getStatus();
            // While idle or fetching, layer 2 is shown together with the content layer, so apps
            // that are already loaded stay visible.
            if (AppCategoryProvider.FetchAppCategoryStat.idle == emFetchStat
                    || AppCategoryProvider.FetchAppCategoryStat.working == emFetchStat) {
                tag.mCategoryLayerLayout.showLayer(2);
                tag.mCategoryLayerLayout.showLayer(0); // must show content layer
            }
            else if (AppCategoryProvider.FetchAppCategoryStat.failed == emFetchStat) {
                if (isOnline()) {
                    tag.mCategoryLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_failed));
                }
                else {
                    tag.mCategoryLayerLayout.setEmptyText(" ");
                }
            }
            else if (AppCategoryProvider.FetchAppCategoryStat.complete == emFetchStat) {
                if (categoryAdapter.isEmpty()) {
                    tag.mCategoryLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_empty));
                }
                else {
                    tag.mCategoryLayerLayout.showLayer(0);
                }
            }
            else {
                // A status outside the four handled values fails the logic assertion.
                AssertEx.logic(false);
            }

            return convertView;
        }
    };

    private AdapterView.OnItemClickListener mOnAppItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // updateView stores each item's AppListDO as the view tag, so the click reads the app
            // back from the clicked view.
            AppListDO appInfo = (AppListDO) view.getTag();
            AppDetailActivity.open(getActivity(), appInfo.uniqIdentity, true);
        }
    };

    private void fetchRecommendPage() {
        LogEx.i(tag(), "hit");

        // The fragment needs arguments holding a valid "type" string. create() sets no arguments,
        // so the caller must supply them.
        String type = getArguments().getString("type");
        AssertEx.logic(StrUtil.isValidStr(type));
        LogEx.i(tag(), "type: " + type);

        AsHttp_RecommendApps_Req req = new AsHttp_RecommendApps_Req();
        req.params.type = type;

        // TypeToken keeps the full generic type, AsHttpRespWrapper<AsHttp_RecommendApps_Resp>,
        // which erasure would otherwise lose when the response is parsed.
        Type respType = new TypeToken<AsHttpRespWrapper<AsHttp_RecommendApps_Resp>>() {}.getType();
        AssertEx.logic(null == mHttpKey);
        mHttpKey = AsHttpMgr.getInst().sendReq(req, mFetchRecommendAppListener, respType);
    }

    private AsHttpMgr.AsHttpReqListener mFetchRecommendAppListener = new AsHttpMgr.AsHttpReqListener() {

        @Override
        public void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp asResp, AsHttpMgr.AsHttpErr emErr) {
            // Expected at most once per view, while no adapters exist yet.
            AssertEx.logic(mCategoryAdapters.isEmpty());

            boolean bSucc = false;
            AsHttp_RecommendApps_Resp resp = (AsHttp_RecommendApps_Resp) asResp;
            // A null response counts as failure; emErr is not consulted.
            if (null != resp) {
                bSucc = true;
                AppCategoryMgr.getInst().clear();
                // Each category is added to the manager before its adapter is built, because the
                // adapter constructor looks up the collection and provider by catCode.
                for (AppCollection each : resp.categoryList) {
                    AppCategoryMgr.getInst().addCategoryIf(each);
                    mCategoryAdapters.add(new AppCategoryAdapter(each.catCode));
                }
            }
            else {
                bSucc = false;
                LogEx.e(tag(), "fetch recommend app list failed");
            }

            // -1 means no message to show. For example, success with 3 categories keeps -1, so the
            // list is refreshed and layer 0 shown. Success with 0 categories picks the empty text,
            // and a null response picks the failure text.
            int emptyTextResID = -1;
            if (bSucc) {
                if (mCategoryAdapters.isEmpty()) {
                    emptyTextResID = R.string.as_fetch_recommend_app_empty;
                }
            }
            else {
                emptyTextResID = R.string.as_fetch_recommend_app_failed;
            }

            if (-1 != emptyTextResID) {
                mLayerLayout.setEmptyText(getString(emptyTextResID));
            }
            else {
                mListAdapter.notifyDataSetChanged();
                mLayerLayout.showOneLayer(0);
            }
        }
    };

    /**
     * Child views and the show-all listener cached on a row view for reuse.
     */
    private class ListViewTag {

        public TextView mCategoryName;
        public HListView mCategoryHListView;
        public LayerContainerLayout mCategoryLayerLayout;
        public View mShowAll;
        public ListElementClickListener mShowAllClickListener;
    }

    /**
     * One instance per row view. updateCatCode rebinds it to the category shown on each bind, and
     * it must be set before a click.
     */
    private class ListElementClickListener implements View.OnClickListener {

        private AppCollection mAC;

        public void updateCatCode(AppCollection ac) {

            AssertEx.logic(null != ac);
            mAC = ac;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.as_category_showall == id) {
                // Taps while offline are ignored.
                if (isOnline()) {
                    AppCategoryActivity.open(getActivity(), mAC);
                }
            }
        }
    }

    /**
     * Adapter for one category's horizontal app list, read live from its provider's mApps. The
     * constructor registers a listener with that provider.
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

        @Override
        public boolean isEmpty() {

            return 0 == this.getCount();
        }

        @Override
        public int getCount() {

            // The count is read live, so apps added during a fetch appear on the next
            // notifyDataSetChanged.
            return ((null != mProvider) ? mProvider.mApps.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AsAppItemView_HListCommon view;
            if (null == convertView) {
                // Inflation is cast straight to the item view type, so recycled convertViews are
                // assumed to be the same type.
                view = (AsAppItemView_HListCommon) LayoutInflater.from(getActivity()).
                        inflate(R.layout.as_appitem_for_hlistcommon, null);
            }
            else {
                view = (AsAppItemView_HListCommon) convertView;
            }

            updateView(view, mProvider.mApps.get(position));

            return view;
        }

        public AppCategoryProvider getProvider() {

            AssertEx.logic(null != mProvider);
            return mProvider;
        }

        public AppCollection getAC() {
            AssertEx.logic(null != mAC);
            return mAC;
        }

        private void updateView(AsAppItemView_HListCommon view, AppListDO info) {

            AssertEx.logic(null != view);
            AssertEx.logic(null != info);

            // Reset first because a recycled view still carries the previous app's image and name.
            view.reset();
            view.setAppImage(info.logo);
            view.setAppName(info.name);
            view.setTag(info);
        }

        private FetchAppCategoryListener mFetchAppCategoryListener;
        private String mCatCode;
        private AppCollection mAC;
        private AppCategoryProvider mProvider;
    }

    /**
     * Forwards provider events to the row's adapter and the outer list.
     */
    private class FetchAppCategoryListener implements AppCategoryProvider.IFetchAppCategoryListener {

        public FetchAppCategoryListener(AppCategoryAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onProgress(boolean bComplete) {
            // After detach getActivity() is null, and then nothing is refreshed. Refreshing the
            // outer list rebinds rows, so each row's layers are recomputed from the new status.
            if (null != getActivity()) {
                mAdapter.notifyDataSetChanged();
                mListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(AsHttpMgr.AsHttpErr emErr) {
            if (null != getActivity()) {
                mAdapter.notifyDataSetChanged();
                mListAdapter.notifyDataSetChanged();
            }
        }

        private AppCategoryAdapter mAdapter;
    }
}
