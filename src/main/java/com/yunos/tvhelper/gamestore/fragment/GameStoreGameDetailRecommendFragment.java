/*
 * Lays out a game's recommended games in rows of two, each row an inflated item view appended to a
 * vertical container. setGameInfo copies the recommendations and pads an odd count with a blank
 * GameInfo so every row gets a pair. It then rebuilds the rows if the fragment is attached.
 * onCreateView and onAttach also rebuild, so data set before the container existed appears once it
 * does.
 */
package com.yunos.tvhelper.gamestore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.fragment.AsBaseFragment;
import com.yunos.tvhelper.gamestore.view.GameStoreGameDetailRecommendItemView;

import java.util.ArrayList;
import java.util.List;

public class GameStoreGameDetailRecommendFragment extends AsBaseFragment{
    /**
     * Starts empty, so building the view before any data arrives adds no rows; setGameInfo
     * replaces the list rather than changing it in place.
     */
    private List<GameInfo> mGameInfos = new ArrayList<GameInfo>();
    private LinearLayout mContainer;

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
        View view = inflater.inflate(R.layout.game_store_fragment_game_detail_recommend, container, false);

        mContainer = (LinearLayout) view.findViewById(R.id.game_store_game_detail_recommend_container);

        updateView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogEx.d(tag(), "attach GameStoreGameDetailRecommendFragment");
        if (mContainer != null && mGameInfos != null) {
            // Rows are rebuilt here only if the container is empty while data exists, which avoids
            // replacing rows that were already added.
            if (mContainer.getChildCount() <= 0 && mGameInfos.size() > 0) {
                LogEx.d(tag(), String.format("create and add item. size; %d", mGameInfos.size()));
                updateView();
            }
        }
    }

    public void setGameInfo(GameInfo gameInfo) {
        List<GameInfo> recommendApps = gameInfo.mRecommendApps;

        // A missing or empty recommendation list leaves the previously shown games untouched.
        if (recommendApps == null || recommendApps.size() <= 0) {
            return;
        }

        mGameInfos = new ArrayList<GameInfo>();
        mGameInfos.addAll(recommendApps);

        // 补充成2的倍数，每个条目显示两个游戏
        if (mGameInfos.size() % 2 != 0) {
            // For example, 5 recommendations become 6 entries and 3 rows, with the fifth game
            // paired with a blank GameInfo.
            mGameInfos.add(new GameInfo());
        }

        if (getActivity() == null) {
            LogEx.w(tag(), "setGameInfo, but we have not been attached to an activity.");
            return;
        }

        updateView();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private void updateView() {
        if (mContainer == null) {
            LogEx.w(tag(), "container is null.");
            return;
        }

        mContainer.removeAllViews();

        // Reading i+1 stays within bounds because setGameInfo always leaves an even count.
        for (int i=0; i<mGameInfos.size(); i+=2) {
            GameInfo game1 = mGameInfos.get(i);
            GameInfo game2 = mGameInfos.get(i+1);

            createAndAddItemView(game1, game2);
        }

        mContainer.requestLayout();
    }

    private void createAndAddItemView(GameInfo game1, GameInfo game2) {
        // The row is inflated without a parent, so its layout params are supplied when it is added
        // below.
        GameStoreGameDetailRecommendItemView itemView = (GameStoreGameDetailRecommendItemView) LayoutInflater.from(getActivity()).inflate(R.layout.game_store_fragment_game_detail_recommend_item_view, null);

        itemView.setGameInfo(game1, game2);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The top margin separates each row from the one above it; rows are centered horizontally.
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.game_store_size_30);
        mContainer.addView(itemView, layoutParams);
    }
}
