/*
 * Shows the apps of one category in a grid. create() stores the category in the arguments, and
 * onCreate reads it back. When the app store module comes online, the category is registered with
 * AppCategoryMgr and its provider is looked up by catCode. The fetch listener is attached and a
 * fetch started; progress callbacks then refresh the adapter and switch layers. The adapter and
 * the click handler read mProvider.mApps directly, so going offline detaches the listener and
 * nulls mProvider, which empties the grid.
 */
package com.yunos.tvhelper.appstore.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.appstore.appmgr.AppCategoryMgr;
import com.yunos.tvhelper.appstore.appmgr.AppCategoryProvider;
import com.yunos.tvhelper.appstore.data.AppCollection;
import com.yunos.tvhelper.appstore.data.AppListDO;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.view.AsAppItemView_GridCommon;
import com.yunos.tvhelper.view.LayerContainerLayout;

public class AppCategoryFragment extends AsBaseFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    private LayerContainerLayout mLayerLayout;
    private GridView mGridView;
    private AppCollection mAC;
    private AppCategoryProvider mProvider;

    private static final String EXTRA_AC = "ac";

    /**
     * The category travels in the arguments Bundle under EXTRA_AC, so onCreate can read it back
     * even when the system recreates the fragment from its saved arguments.
     */
    public static AppCategoryFragment create(AppCollection ac) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_AC, ac);

        AppCategoryFragment f = new AppCategoryFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on create() having set the arguments; a fragment built with the plain constructor
        // has none, and this line fails.
        this.mAC = getArguments().getParcelable(EXTRA_AC);
        AssertEx.logic(this.mAC != null);
        LogEx.i(tag(), "hit, cat code: " + this.mAC.catCode + ", name: " + this.mAC.name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");
        this.mAC = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.as_fragment_appcateogry, container, false);
        // initUI reads mAC.name for the title, so it depends on onCreate running first, which the
        // fragment lifecycle ensures.
        initUI(view);

        return view;
        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment no longer holds the destroyed view hierarchy.
        this.freeUI();
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return "AsAppCategory";
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "hit, cat code: " + this.mAC.catCode);
        this.mLayerLayout.showOneLayer(2);

        // Order matters here: addCategoryIf runs before getProvider looks the provider up by
        // catCode, and the listener is registered before the fetch starts so that no progress
        // callback is missed.
        AppCategoryMgr.getInst().addCategoryIf(this.mAC);
        this.mProvider = AppCategoryMgr.getInst().getProvider(this.mAC.catCode);
        this.mProvider.registerFetchAppCategoryListener(this.mFetchListener);
            this.mProvider.startFetchAppCategoryIf();
        }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit");
        this.mLayerLayout.hideAll();

        // Only an error offline replaces the empty text; in both cases the listener is detached
        // below.
        if (bOfflineForErr) {
            this.mLayerLayout.setEmptyText(this.getString(R.string.as_not_connected));
            }

        // mProvider is null if the module goes offline before ever coming online; nulling it makes
        // getCount return 0, so the following notifyDataSetChanged clears the grid.
        if (this.mProvider != null) {
                this.mProvider.unregisterFetchAppCategoryListenerIf(this.mFetchListener);
                this.mProvider = null;
    }

    this.mAdapter.notifyDataSetChanged();
    }

    private void initUI(View view) {
        AssertEx.logic(view != null);

        this.initTitlebar(this.mAC.name);

        this.mGridView = (GridView) view.findViewById(R.id.as_appcategory_grid);
        this.mGridView.setAdapter(this.mAdapter);
        this.mGridView.setOnItemClickListener(this.mOnItemClickListener);

        this.mLayerLayout = (LayerContainerLayout) view.findViewById(R.id.as_appcategory_layer);
        this.mLayerLayout.initEmptyText(this.getString(R.string.as_not_connected));
        // Starts on layer 1; onAsModuleOnline later switches to layer 2.
        this.mLayerLayout.showOneLayer(1);
    }

    private void freeUI() {
        this.mLayerLayout = null;
        this.mGridView = null;
    }

    private AppCategoryProvider.IFetchAppCategoryListener mFetchListener = new AppCategoryProvider.IFetchAppCategoryListener() {
        @Override
        public void onProgress(boolean bComplete) {
            // Notifies first so that isEmpty below reflects the provider's current mApps.
            mAdapter.notifyDataSetChanged();

            if (bComplete) {
                if (mAdapter.isEmpty()) {
                    mLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_empty));
                } else {
                    mLayerLayout.showOneLayer(0);
                }
        } else {
                // Partial progress calls showLayer(0), while completion with data calls
                // showOneLayer(0).
                mLayerLayout.showLayer(0);
            }
        }

        @Override
        public void onError(AsHttpMgr.AsHttpErr emErr) {
            // Only the empty text changes; the listener stays registered and mProvider is kept.
            mLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_failed));
        }
    };

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Counts straight from mProvider.mApps, with no copy, so the count is 0 whenever
            // mProvider is null.
            return (mProvider == null ? 0 : mProvider.mApps.size());
    }

    @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AppListDO; getView and the click listener index
            // mProvider.mApps directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
    }

    @SuppressLint("InflateParams")
    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AsAppItemView_GridCommon view;
            if (convertView == null) {
                // Inflated with a null parent, hence the InflateParams suppression; recycled rows
                // are reset in updateView before new data is set.
                view = (AsAppItemView_GridCommon) LayoutInflater.from(getActivity()).inflate(R.layout.as_appitem_for_gridcommon, null);
            } else {
                view = (AsAppItemView_GridCommon) convertView;
            }

            this.updateView(view, mProvider.mApps.get(position));
            return view;
        }

        private void updateView(AsAppItemView_GridCommon view, AppListDO info) {
            AssertEx.logic(view != null);
            AssertEx.logic(info != null);

            view.reset();
            view.setAppImage(info.logo);
            view.setAppName(info.name);
            // Tags the row with its AppListDO.
            view.setTag(info);
        }
    };



    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the clicked app by position and opens its detail page by uniqIdentity.
            AppListDO appInfo = mProvider.mApps.get(position);
            AppDetailActivity.open(getActivity(), appInfo.uniqIdentity, true);
                }
            };
}
