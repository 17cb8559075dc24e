/*
 * A grid recommendation view that relies entirely on GameStoreRecommendGridTemplateView. The slots
 * it shows are whichever of the six image ids its inflated layout contains.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class GameStoreRecommendTemplate6View extends GameStoreRecommendGridTemplateView {

    public GameStoreRecommendTemplate6View(Context context) {
        super(context);
    }

    public GameStoreRecommendTemplate6View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
