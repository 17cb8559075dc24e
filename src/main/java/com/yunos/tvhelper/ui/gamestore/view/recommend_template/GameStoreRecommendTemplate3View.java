/*
 * Adds nothing to GameStoreRecommendGridTemplateView. How many of the six image ids exist depends
 * on the layout this view is inflated from, and the base class fills those slots.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class GameStoreRecommendTemplate3View extends GameStoreRecommendGridTemplateView {

    public GameStoreRecommendTemplate3View(Context context) {
        super(context);
    }

    public GameStoreRecommendTemplate3View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
