/*
 * The contract for recommendation views: setCategory supplies the data, then updateView renders
 * it.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedCategory;

public interface GameStoreRecommendTemplate {

    void setCategory(GameRecommendedCategory category);

    void updateView();
}
