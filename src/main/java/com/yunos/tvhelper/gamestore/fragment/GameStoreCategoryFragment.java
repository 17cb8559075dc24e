/*
 * Shows the game categories fetched from GameStore as a list inside a layered container that
 * switches between a waiting layer, the list body and an error layer. onCreateView wires the list
 * to its adapter, shows the waiting layer and asks GameStore for the "default" category list. The
 * callback returns to the UI thread and then either hands the categories to the adapter and
 * reveals the body layer, or reveals the error layer with a failure message. The adapter keeps its
 * own copy of the categories it displays.
 */
package com.yunos.tvhelper.gamestore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.gamestore.GameCategory;
import com.yunos.lib.tvhelperengine.gamestore.GameStore;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.fragment.AsBaseFragment;
import com.yunos.tvhelper.gamestore.view.GameStoreCategoryItemView;
import com.yunos.tvhelper.view.LayerContainerLayout;

import java.util.ArrayList;
import java.util.List;

public class GameStoreCategoryFragment extends AsBaseFragment {

    private LayerContainerLayout mContainerLayout;

    /**
     * Layer indices passed to showOneLayer; only one of the three layers is visible at a time.
     */
    private static final int LAYER_WAITING = 0;
    private static final int LAYER_BODY = 1;
    private static final int LAYER_EMPTY = 2;

    private TextView mEmptyLayerTextView;
    private ListView mListView;
    private ListViewAdapter mAdapter;

    private GameStore.GetCategoryListCallback mCategoryListCallback = new GameStore.GetCategoryListCallback(){
        @Override
        public void onGetCategoryListDone(final List<GameCategory> catogries) {
            // The result can arrive after the fragment has left its activity; with no activity
            // there is no UI thread to post to, so the result is dropped.
            if (isDetached() || getActivity() == null) {
                return;
            }

            // View changes are posted to the UI thread because the callback itself is not assumed
            // to run there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCategoryList(catogries);
                }
            });
        }

        @Override
        public void onGetCategoryListError() {
            if (isDetached() || getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContainerLayout.showOneLayer(LAYER_EMPTY);
                    mEmptyLayerTextView.setText(R.string.game_store_get_data_error);
                }
            });
        }
    };

    @Override
    protected void onAsModuleOnline() {

    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {

    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_store_fragment_category, container, false);

        mContainerLayout = (LayerContainerLayout) view.findViewById(R.id.game_store_category_layer_container);
        mEmptyLayerTextView = (TextView) view.findViewById(R.id.layer_normal_emptytext);
        mListView = (ListView) view.findViewById(R.id.game_store_category_list);

        mAdapter = new ListViewAdapter();
        mListView.setAdapter(mAdapter);

        // The waiting layer is shown before the request so something is visible until one of the
        // callbacks switches layers.
        mContainerLayout.showOneLayer(LAYER_WAITING);
        GameStore.getInstance().getCategoryList("default", mCategoryListCallback);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showCategoryList(List<GameCategory> categories) {
        // The adapter copies the list, so the caller's list can change later without affecting
        // what is shown.
        mAdapter.setGameCategories(categories);
        mContainerLayout.showOneLayer(LAYER_BODY);
    }

    private class ListViewAdapter extends BaseAdapter {
        private List<GameCategory> mGameCategories = new ArrayList<GameCategory>();

        public void setGameCategories(List<GameCategory> categories) {
            mGameCategories.clear();
            mGameCategories.addAll(categories);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGameCategories.size();
        }

        @Override
        public Object getItem(int i) {
            return mGameCategories.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids come from each category's hashCode rather than its position.
            return mGameCategories.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated only when the list offers no recycled view to reuse.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.game_store_fragment_category_item_view, null);
            }

            // This cast requires the item layout's root to be a GameStoreCategoryItemView.
            GameStoreCategoryItemView itemView = (GameStoreCategoryItemView) view;
            GameCategory category = mGameCategories.get(i);

            // A null entry leaves a recycled row showing whatever category it was last bound to.
            if (category != null) {
                itemView.setCategory(category);
            }

            return view;
        }
    }

}
