/*
 * Supplies a grid recommendation template view with four image display options and hands them out
 * through the getDisplayImageOptions override. The outer two use gameStoreOpt1 and the middle two
 * use gameStoreOpt4.
 */
package com.yunos.tvhelper.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.universalimageloader.UilOpt;

public class GameStoreRecommendTemplate6View extends GameStoreRecommendGridTemplateView {

    /**
     * Built once per instance. The order gameStoreOpt1, gameStoreOpt4, gameStoreOpt4,
     * gameStoreOpt1 is the order the override returns.
     */
    private DisplayImageOptions[] mDisplayImageOptions = new DisplayImageOptions[]{
            UilOpt.gameStoreOpt1(),
            UilOpt.gameStoreOpt4(),
            UilOpt.gameStoreOpt4(),
            UilOpt.gameStoreOpt1(),
    };

    public GameStoreRecommendTemplate6View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameStoreRecommendTemplate6View(Context context) {
        super(context);
    }

    @Override
    protected DisplayImageOptions[] getDisplayImageOptions() {
        return mDisplayImageOptions;
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
