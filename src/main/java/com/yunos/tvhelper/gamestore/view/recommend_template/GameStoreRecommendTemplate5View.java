/*
 * Supplies a grid recommendation template view with a fixed set of six image display options, all
 * built by UilOpt.gameStoreOpt1, and hands them out through the getDisplayImageOptions override.
 * Both constructors only forward to the parent grid view.
 */
package com.yunos.tvhelper.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.universalimageloader.UilOpt;

public class GameStoreRecommendTemplate5View extends GameStoreRecommendGridTemplateView {

    private DisplayImageOptions[] mDisplayImageOptions = new DisplayImageOptions[]{
            UilOpt.gameStoreOpt1(),
            UilOpt.gameStoreOpt1(),
            UilOpt.gameStoreOpt1(),
            UilOpt.gameStoreOpt1(),
            UilOpt.gameStoreOpt1(),
            UilOpt.gameStoreOpt1(),
    };

    public GameStoreRecommendTemplate5View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameStoreRecommendTemplate5View(Context context) {
        super(context);
    }

    @Override
    protected DisplayImageOptions[] getDisplayImageOptions() {
        // Returns the same array instance on every call, not a copy, so any change a caller makes
        // to it persists for this view.
        return mDisplayImageOptions;
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
