/*
 * Builds the game store's recommendation page from the categories returned by
 * GameStore.getHomePage, with one template view per category. onCreateView shows the waiting layer
 * and sends the request. mOnGetHomePageCallBack moves the result onto the UI thread, where
 * showRecommendCategories looks up each category's mParameter in mTemplateMap, inflates the
 * matching layout and appends it to mViewContainer. A failure, or an empty result, shows the empty
 * layer with an error or no-data message.
 */
package com.yunos.tvhelper.gamestore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameStore;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.fragment.AsBaseFragment;
import com.yunos.tvhelper.ui.gamestore.view.recommend_template.GameStoreRecommendTemplate;
import com.yunos.tvhelper.view.LayerContainerLayout;

import java.util.HashMap;
import java.util.List;

public class GameStoreRecommendFragment extends AsBaseFragment {

    /**
     * Layer indices for showOneLayer; the numbering differs from the my-games fragment, with
     * waiting at 0.
     */
    private static final int LAYER_WAITING = 0;
    private static final int LAYER_BODY = 1;
    private static final int LAYER_EMPTY = 2;
    private LinearLayout mViewContainer;
    private LayerContainerLayout mContainerLayout;
    private TextView mEmptyLayerTextView;

    private GameStore.GetHomePageCallback mOnGetHomePageCallBack = new GameStore.GetHomePageCallback() {

        @Override
        public void onGetHomePageDone(final List<GameRecommendedCategory> categories) {
            // Results that arrive after the fragment has left its activity are dropped.
            if (isDetached() || null == getActivity()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again inside the posted runnable because the fragment can detach
                    // between posting and running.
                    if (isDetached() || null == getActivity()) {
                        return;
                    }
                    showRecommendCategories(categories);
                }
            });
        }

        @Override
        public void onGetHomePageError() {
            if (isDetached() || null == getActivity()) {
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
    /**
     * Maps a category's mParameter string to the layout that renders it; a key must match
     * mParameter exactly, including the parenthesised part.
     */
    private HashMap<String, Integer> mTemplateMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_store_fragment_recommend, container, false);
        mViewContainer = (LinearLayout) rootView.findViewById(R.id.game_store_recommend_listcontainer);
        mContainerLayout = (LayerContainerLayout) rootView.findViewById(R.id.game_store_recommend_container_layout);
        mEmptyLayerTextView = (TextView) rootView.findViewById(R.id.layer_normal_emptytext);
        mContainerLayout.showOneLayer(LAYER_WAITING);
        // Each new view hierarchy sends a fresh home page request; the answer arrives through
        // mOnGetHomePageCallBack.
        GameStore.getInstance().getHomePage(mOnGetHomePageCallBack);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Module online and offline events leave this page unchanged.
     */
    @Override
    protected void onAsModuleOnline() {
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
    }

    /**
     * The template table is filled once per instance in the constructor, so it exists before any
     * callback looks up a template.
     */
    public GameStoreRecommendFragment() {
        super();
        mTemplateMap = new HashMap<String, Integer>();
        mTemplateMap.put("tv27_banner_4pics", R.layout.game_store_fragment_recommend_template_1);
        mTemplateMap.put("tv27_hotgame_5pics(1+1+2+1+1)", R.layout.game_store_fragment_recommend_template_2);
        mTemplateMap.put("tv27_lastest_5pics(4+1+1+3+3)", R.layout.game_store_fragment_recommend_template_3);
        mTemplateMap.put("tv27_sub_5pics(2+1+1+1+1)", R.layout.game_store_fragment_recommend_template_4);
        mTemplateMap.put("tv27_sub_6pics(1+1+1+1+1+1)", R.layout.game_store_fragment_recommend_template_5);
        mTemplateMap.put("tv27_sub_4pics(2+1+1+2)", R.layout.game_store_fragment_recommend_template_6);
    }

    /**
     * Categories are rendered in list order. A category whose mParameter has no entry in
     * mTemplateMap is logged and skipped, so three categories with one unknown parameter yield two
     * views. The body layer is shown for any non-empty list, even if every category was skipped.
     */
    private void showRecommendCategories(List<GameRecommendedCategory> categories) {
        int idRes;
        GameStoreRecommendTemplate view;
        if (null != categories && categories.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (GameRecommendedCategory category : categories) {
                LogEx.v(tag(), String.format("Game Recommend Category. title: %s, parameter: %s", category.mTitle, category.mParameter));
                Integer id = mTemplateMap.get(category.mParameter);
                if (null == id) {
                    LogEx.e(tag(), String.format("unknown templete parameter %s.", category.mParameter));
                } else {
                    idRes = id.intValue();
                    // The cast requires each template layout's root view to implement
                    // GameStoreRecommendTemplate.
                    view = (GameStoreRecommendTemplate)inflater.inflate(idRes, null);
                    view.setCategory(category);
                    mViewContainer.addView((View) view);
                    // updateView runs only after setCategory and after the view has been added to
                    // mViewContainer.
                    view.updateView();
                }
            }
            mContainerLayout.showOneLayer(LAYER_BODY);
        } else {
            mContainerLayout.showOneLayer(LAYER_EMPTY);
            mEmptyLayerTextView.setText(R.string.game_store_get_no_data);
        }
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return this.getClass().getSimpleName();
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
