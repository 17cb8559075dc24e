/*
 * A grid recommendation view with no behavior of its own. The layout it is inflated with supplies
 * the title and image slots, which GameStoreRecommendGridTemplateView looks up and fills.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class GameStoreRecommendTemplate2View extends GameStoreRecommendGridTemplateView {

    public GameStoreRecommendTemplate2View(Context context) {
        super(context);
    }

    public GameStoreRecommendTemplate2View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
