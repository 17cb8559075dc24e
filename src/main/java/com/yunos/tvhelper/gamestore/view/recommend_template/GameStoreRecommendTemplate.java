/*
 * Contract for recommend block views: data is given with setCategory, then shown with updateView.
 */
package com.yunos.tvhelper.gamestore.view.recommend_template;

import com.yunos.lib.tvhelperengine.gamestore.GameRecommendedCategory;

public interface GameStoreRecommendTemplate {

    public void setCategory(GameRecommendedCategory category);

    public void updateView();
}
