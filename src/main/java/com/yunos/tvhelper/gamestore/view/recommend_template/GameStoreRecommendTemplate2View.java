/*
 * Grid recommend block whose option array has five entries, so at most five of the six image slots
 * are filled.
 */
package com.yunos.tvhelper.gamestore.view.recommend_template;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.universalimageloader.UilOpt;

public class GameStoreRecommendTemplate2View extends GameStoreRecommendGridTemplateView {

    // ///////////////////////////////////////////////////////////////////
    // constructors

    public GameStoreRecommendTemplate2View(Context context) {
        super(context);
    }

    public GameStoreRecommendTemplate2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ///////////////////////////////////////////////////////////////////
    // sub classes overrides

    @Override
    protected DisplayImageOptions[] getDisplayImageOptions() {
        // Entries go to images by index; the fourth image uses gameStoreOpt4 and the others use
        // gameStoreOpt1.
        return this.mDisplayImageOptions;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    // ///////////////////////////////////////////////////////////////////
    // fields

    private DisplayImageOptions[] mDisplayImageOptions = new DisplayImageOptions[] {
        UilOpt.gameStoreOpt1(),
        UilOpt.gameStoreOpt1(),
        UilOpt.gameStoreOpt1(),
        UilOpt.gameStoreOpt4(),
        UilOpt.gameStoreOpt1()
    };
}
