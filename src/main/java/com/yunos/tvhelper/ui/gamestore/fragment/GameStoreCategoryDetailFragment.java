/*
 * Shows the games of one category as a two-column grid, fetched from GameStore, with a
 * LayerContainerLayout switching between the empty, waiting and grid layers. A caller stores
 * title, id and type with setArgs, then load reads them back, shows the waiting layer and asks
 * GameStore for the category detail. The callback hops to the UI thread, records the load state
 * and the games, and builds the grid. A connectivity listener registered in onCreateView and
 * removed in onDestroyView calls load whenever a network appears. mLoadState stops a running or
 * finished request from being sent again.
 */
package com.yunos.tvhelper.ui.gamestore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.adapter.GameCategoryAdapter;
import com.yunos.tvhelper.ui.gamestore.model.GameCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;
import com.yunos.tvhelper.ui.gamestore.model.GameStore;
import com.yunos.tvhelper.ui.gamestore.view.GridItemDecoration;
import com.yunos.tvhelper.ui.gamestore.view.LayerContainerLayout;

import java.util.ArrayList;
import java.util.List;

public class GameStoreCategoryDetailFragment extends Fragment {
    private static final String CATEGORY_ID_PARAMETER = "categoryId";
    private static final String CATEGORY_TITLE_PARAMETER = "categoryTitle";
    private static final String CATEGORY_TYPE_PARAMETER = "categoryType";

    /**
     * Indexes passed to mContainerLayout.showOneLayer to pick the empty, waiting or grid layer.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAITING = 1;
    private static final int LAYER_BODY = 2;

    /**
     * NOT_LOAD and ERROR let load start a request, while LOADING and LOADED make it return at
     * once, so ERROR is what allows a retry.
     */
    private enum LoadState {
        NOT_LOAD,
        LOADING,
        LOADED,
        ERROR
    }

    private String mCategoryId;
    private String mCategoryTitle;
    private String mCategoryType;

    private LayerContainerLayout mContainerLayout;
    private RecyclerView mRecyclerView;

    private GameCategoryAdapter mGameCategoryAdapter;

    private GameStore.GetCategoryDetailCallback mCategoryDetailCallback = new GameStore.GetCategoryDetailCallback() {
        @Override
        public void onGetCategoryDone(final GameCategory category, final ArrayList<GameInfo> appList,
                                      final String sessionId) {
            // The answer can arrive after the fragment has left its activity, and runOnUiThread
            // needs a live activity, so the result is dropped then.
            if (null == getActivity() || isDetached()) {
                return;
            }

            // Set on the callback's thread before posting, and sent back with the next
            // getCategoryDetail request.
            mSessionId = sessionId;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadState = LoadState.LOADED;
                    // Kept so that onCreateView can rebuild the grid from memory when the view is
                    // recreated, since load will not fetch a LOADED category again.
                    mGames = appList;
                    refreshContentView(appList);
                }
            });
        }

        @Override
        public void onGetCategoryError() {
            if (null == getActivity() || isDetached()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Leaving the state at ERROR lets the next network change retry through load.
                    mLoadState = LoadState.ERROR;
                    mContainerLayout.showOneLayer(LAYER_EMPTY);
                }
            });
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener;

    private LoadState mLoadState = LoadState.NOT_LOAD;
    private String mSessionId = "0";
    private List<GameInfo> mGames = new ArrayList<>();

    public GameStoreCategoryDetailFragment() {
        // A change to NONE is ignored, and any other type calls load, which itself does nothing
        // while loading or after success.
        mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
            @Override
            public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
                if (ConnectivityMgr.ConnectivityType.NONE == type) {
                    return;
                }

                load();
            }
        };
    }

    /**
     * The values go into the arguments Bundle because load reads them only from getArguments, so
     * this must be called before load runs.
     */
    public void setArgs(String title, String id, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID_PARAMETER, id);
        bundle.putString(CATEGORY_TITLE_PARAMETER, title);
        bundle.putString(CATEGORY_TYPE_PARAMETER, type);
        setArguments(bundle);
    }

    public void load() {
        if (mLoadState == LoadState.LOADING || mLoadState == LoadState.LOADED) {
            return;
        }

        Bundle data = getArguments();
        mCategoryTitle = data.getString(CATEGORY_TITLE_PARAMETER);
        mCategoryType = data.getString(CATEGORY_TYPE_PARAMETER);
        mCategoryId = data.getString(CATEGORY_ID_PARAMETER);

        LogEx.v(tag(), String.format("Category detail. title: %s, id: %s, type: %s"
                , mCategoryTitle, mCategoryId, mCategoryType));

        // Marked LOADING before the request is sent, so a connectivity event during the request
        // returns early instead of sending a duplicate.
        mLoadState = LoadState.LOADING;
        mContainerLayout.showOneLayer(LAYER_WAITING);

        // The session id starts as "0" and is replaced by the one each successful answer returns.
        GameStore.getInstance().getCategoryDetail(mCategoryId, mCategoryType,
                "default", "1", "1000", mSessionId, mCategoryDetailCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_store_fragment_category_detail, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.game_category_recylcer);

        mContainerLayout = (LayerContainerLayout) view.findViewById(R.id.game_store_category_detail_container_layout);
        // The waiting layer shows first, but if a previous view already loaded the games, the grid
        // is rebuilt at once from mGames.
        mContainerLayout.showOneLayer(LAYER_WAITING);
        if (mLoadState == LoadState.LOADED) {
            refreshContentView(mGames);
        }

        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed before the view is torn down, so no network change can call load and touch
        // mContainerLayout of a destroyed view.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * A null list and a list of zero games both show the same empty layer that an error shows.
     */
    private void refreshContentView(List<GameInfo> appList) {
        if (null == appList || appList.size() == 0) {
            mContainerLayout.showOneLayer(LAYER_EMPTY);
            return;
        }

        mContainerLayout.showOneLayer(LAYER_BODY);

        // Without a context, such as after detaching, the body layer stays visible but the grid is
        // not built.
        if (null == getContext()) {
            return;
        }

        mGameCategoryAdapter = new GameCategoryAdapter(getContext(),
                mCategoryTitle, mCategoryType, appList);

        // The span count of 2 matches the column count given to GridItemDecoration, so spacing
        // lines up with the two columns.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        GridItemDecoration gid = new GridItemDecoration(getContext().getResources()
                .getDimensionPixelSize(R.dimen.game_item_space), 2);

        mRecyclerView.setLayoutManager(lm);
        mRecyclerView.addItemDecoration(gid);
        mRecyclerView.setAdapter(mGameCategoryAdapter);
    }
}
