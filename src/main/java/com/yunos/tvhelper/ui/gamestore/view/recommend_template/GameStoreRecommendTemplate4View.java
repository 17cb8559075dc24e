/*
 * A plain subclass of GameStoreRecommendGridTemplateView. Its inflated layout decides the title
 * view and how many image slots the base class binds, clicks and loads.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class GameStoreRecommendTemplate4View extends GameStoreRecommendGridTemplateView {

    public GameStoreRecommendTemplate4View(Context context) {
        super(context);
    }

    public GameStoreRecommendTemplate4View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
