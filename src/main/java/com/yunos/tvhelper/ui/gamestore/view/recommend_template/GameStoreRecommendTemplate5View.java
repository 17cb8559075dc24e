/*
 * Inherits all grid behavior from GameStoreRecommendGridTemplateView. The title and the number of
 * image slots filled come from the layout inflating this view, up to six.
 */
package com.yunos.tvhelper.ui.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class GameStoreRecommendTemplate5View extends GameStoreRecommendGridTemplateView {

    public GameStoreRecommendTemplate5View(Context context) {
        super(context);
    }

    public GameStoreRecommendTemplate5View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
