/*
 * Shows a grid of apps for one simulator type, which is passed in at creation together with a
 * portrait flag. When the module comes online an AppForSimProvider is created for that type, and
 * its fetch listener refreshes the grid adapter, which reads the provider's app list directly.
 * Going offline unregisters and closes the provider and empties the grid. Tapping an item opens
 * AppDetailActivity for that app's package with the same portrait flag.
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
import com.yunos.tvhelper.appstore.appmgr.AppForSimProvider;
import com.yunos.tvhelper.appstore.data.SimulatorAppDO;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.util.AsCommon;
import com.yunos.tvhelper.appstore.view.AsAppItemView_GridCommon;
import com.yunos.tvhelper.view.LayerContainerLayout;

public class AppForSimFragment extends AsBaseFragment {

    /**
     * The simulator type is stored as a Serializable, and onCreate casts it back.
     */
    private static final String EXTRA_SIM_TYPE = "simulator_type";
    private static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";

    private LayerContainerLayout mLayerLayout;
    private GridView mGridView;
    private AsCommon.AsAppForSimType mSimType;
    /**
     * Forwarded to AppDetailActivity.open when an item is tapped.
     */
    private boolean mIsPortrait;


    private String tag() {
        return LogEx.tag(this);
    }

    public static AppForSimFragment create(AsCommon.AsAppForSimType emSimType, boolean bPortrait) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SIM_TYPE, emSimType);
        bundle.putBoolean(EXTRA_SCREEN_ORIENTATION, bPortrait);
        AppForSimFragment f = new AppForSimFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSimType = (AsCommon.AsAppForSimType)getArguments().getSerializable(EXTRA_SIM_TYPE);
        mIsPortrait = getArguments().getBoolean(EXTRA_SCREEN_ORIENTATION);
        LogEx.i(tag(), "hit, sim type: " + mSimType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");

        mSimType = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogEx.i(tag(), "hit");

        View view = inflater.inflate(R.layout.as_fragment_appforsim,
                container, false);
        initUI(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogEx.i(tag(), "hit");

        freeUI();
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return "AsAppForSim";
    }

    @Override
    protected void onAsEnvCheckResult(boolean bSucc) {
        super.onAsEnvCheckResult(bSucc);
        if (!bSucc) {
            // A failed environment check shows layer 3; a successful one leaves the layers to
            // onAsModuleOnline.
            mLayerLayout.showOneLayer(3);
        }
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "hit");
        mLayerLayout.showOneLayer(2);
        // A new provider is created each time the module comes online; the registered listener's
        // onProgress is what fills the grid.
        mProvider = AppForSimProvider.create(mSimType);
        mProvider.registerFetchSimAppListener(mFetchListener);
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit, offline for error: " + bOfflineForErr);

        mLayerLayout.hideAll();
        if (bOfflineForErr) {
            mLayerLayout.setEmptyText(getString(R.string.as_not_connected));
        }

        // The provider is null if the module never came online, hence the check. Once it is
        // nulled, notifyDataSetChanged makes getCount return 0, so the grid empties.
        if (null != mProvider) {
            mProvider.unregisterFetchSimAppListenerIf(mFetchListener);
            mProvider.closeObj();
            mProvider = null;
        }
        mAdapter.notifyDataSetChanged();
    }

    // ui thread
    private void initUI(View view) {
        AssertEx.logic(null != view);
        // The title comes from the simulator type, so this relies on onCreate having set mSimType.
        initTitlebar(getString(mSimType.mTitleResID));

        mLayerLayout = (LayerContainerLayout)view.findViewById(R.id.as_appforsim_layer);
        mLayerLayout.initEmptyText(getString(R.string.as_not_connected));
        mLayerLayout.showOneLayer(1);

        mGridView = (GridView)view.findViewById(R.id.as_appforsim_grid);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);
    } // initUI()

    // ui thread
    private void freeUI() {
        mLayerLayout = null;
        mGridView = null;
    }

    /**
     * Source of the grid's data; while it is null the adapter reports zero items.
     */
    private AppForSimProvider mProvider;

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return (null == mProvider) ? 0 : mProvider.mApps.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is only its position; getView and the click handler read the app from
            // mProvider.mApps themselves.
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
            // Reuses the recycled view when the grid passes one. Inflating with a null parent is
            // why the InflateParams lint warning is suppressed.
            if (null == convertView) {
                view = (AsAppItemView_GridCommon)LayoutInflater.from(getActivity()).
                        inflate(R.layout.as_appitem_for_gridcommon, null);
            } else {
                view = (AsAppItemView_GridCommon)convertView;
            }
            updateView(view, mProvider.mApps.get(position));
            return view;
        } // getView

        private void updateView(AsAppItemView_GridCommon view, SimulatorAppDO info) {
            AssertEx.logic(null != view);
            AssertEx.logic(null != info);

            // Reset first, because a recycled view still holds the previous app's content; the
            // SimulatorAppDO is kept as the view's tag.
            view.reset();

            view.setAppImage(info.logo);
            view.setAppName(info.name);
            view.setTag(info);
        }
    }; // mAdapter

    private AppForSimProvider.IFetchAppForSimListener mFetchListener = new AppForSimProvider.IFetchAppForSimListener() {
        // Partial progress refreshes the grid and shows layer 0 through showLayer. On completion,
        // an empty list switches to the empty-category text, and a non-empty one shows only layer
        // 0.
        public void onProgress(boolean bComplete) {
            mAdapter.notifyDataSetChanged();
            if (bComplete) {
                if (mAdapter.isEmpty()) {
                    mLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_empty));
                } else {
                    mLayerLayout.showOneLayer(0);
                }
            } else {
                mLayerLayout.showLayer(0);
            }
        }

        // Any fetch error, whatever its kind, shows the failure text.
        public void onError(AsHttpMgr.AsHttpErr emErr) {
            mLayerLayout.setEmptyText(getString(R.string.as_fetch_app_category_failed));
        }
    }; // mFetchListener

    private AdapterView.OnItemClickListener mOnItemClickListener
            = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The position indexes mProvider.mApps directly, matching the order getView used to
            // fill the grid.
            SimulatorAppDO appInfo = mProvider.mApps.get(position);
            AppDetailActivity.open(getActivity(), appInfo.packageName, mIsPortrait);
        }
    };

} // class AppForSimFragment
