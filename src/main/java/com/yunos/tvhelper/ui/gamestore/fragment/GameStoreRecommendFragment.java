/*
 * Shows the recommended-games home page as a vertical stack of template views. onCreateView shows
 * the waiting layer and asks GameStore for the home page each time the view is created, with no
 * cached result. The callback moves to the UI thread, looks up each category's parameter in
 * mTemplateMap to pick a layout, inflates it as a GameStoreRecommendTemplate, binds the category
 * and appends it to the list container. A failed request and an empty answer both show the empty
 * layer, each with its own message.
 */
package com.yunos.tvhelper.ui.gamestore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameStore;
import com.yunos.tvhelper.ui.gamestore.view.LayerContainerLayout;
import com.yunos.tvhelper.ui.gamestore.view.recommend_template.GameStoreRecommendTemplate;

import java.util.HashMap;
import java.util.List;

public class GameStoreRecommendFragment extends Fragment {

    /**
     * The layer order differs from the other game-store fragments: here waiting is 0, body 1 and
     * empty 2.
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

            if (isDetached() || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity can be lost between posting the runnable
                    // and running it.
                    if (getActivity() == null) {
                        return;
                    }
                    showRecommendCategories(categories);
                }
            });
        }

        @Override
        public void onGetHomePageError() {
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

    /**
     * Maps the exact mParameter string of a category to the layout that draws it; a category whose
     * parameter is not a key is skipped.
     */
    private HashMap<String, Integer> mTemplateMap = new HashMap<>();

    public GameStoreRecommendFragment() {
        mTemplateMap.put("tv27_banner_4pics", R.layout.game_store_fragment_recommend_template_1);
        mTemplateMap.put("tv27_hotgame_5pics(1+1+2+1+1)", R.layout.game_store_fragment_recommend_template_2);
        mTemplateMap.put("tv27_lastest_5pics(4+1+1+3+3)", R.layout.game_store_fragment_recommend_template_3);
        mTemplateMap.put("tv27_sub_5pics(2+1+1+1+1)", R.layout.game_store_fragment_recommend_template_4);
        mTemplateMap.put("tv27_sub_6pics(1+1+1+1+1+1)", R.layout.game_store_fragment_recommend_template_5);
        mTemplateMap.put("tv27_sub_4pics(2+1+1+2)", R.layout.game_store_fragment_recommend_template_6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_store_fragment_recommend,
                container, false);

        mViewContainer = (LinearLayout) view.findViewById(R.id.game_store_recommend_listcontainer);

        mContainerLayout = (LayerContainerLayout) view.findViewById(R.id.game_store_recommend_container_layout);
        mEmptyLayerTextView = (TextView) view.findViewById(R.id.layer_normal_emptytext);
        mContainerLayout.showOneLayer(LAYER_WAITING);

        // Requested on every view creation, so a recreated view fetches the home page again.
        GameStore.getInstance().getHomePage(mOnGetHomePageCallBack);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showRecommendCategories(List<GameRecommendedCategory> categories) {
        // A null or empty answer shows the no-data message, while onGetHomePageError shows the
        // data-error message on the same layer.
        if (null == categories || categories.size() <= 0) {
            mContainerLayout.showOneLayer(LAYER_EMPTY);
            mEmptyLayerTextView.setText(R.string.game_store_get_no_data);
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        for (GameRecommendedCategory category : categories) {
            LogEx.v(tag(), String.format("Game Recommend Category. title: %s, parameter: %s"
                    , category.mTitle, category.mParameter));

            // For example, the parameter "tv27_banner_4pics" gives
            // game_store_fragment_recommend_template_1, while any string not spelled exactly as a
            // key gives null.
            Integer layoutId = mTemplateMap.get(category.mParameter);
            if (layoutId == null) {
                LogEx.e(tag(), String.format("unknown templete parameter %s."
                        , category.mParameter));
                continue;
            }

            GameStoreRecommendTemplate recommendCategoryView =
                    (GameStoreRecommendTemplate) layoutInflater.inflate(layoutId, null);

            recommendCategoryView.setCategory(category);
            mViewContainer.addView((View) recommendCategoryView);
            // updateView runs after the category has been set and the view has been added, so it
            // draws the bound data.
            recommendCategoryView.updateView();
        }

        // The body becomes visible only after every known category has been appended.
        mContainerLayout.showOneLayer(LAYER_BODY);
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
