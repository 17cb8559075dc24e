package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

class NowbarDef {

    /**
     * The kinds of nowbar biz views; NowbarPanel_biz holds one child per kind, in this order.
     */
    public static enum NowbarBiz {
        DEV, NP_INFO, NP_CTRL;
    }

    /**
     * Duration handed to the SymmetryScroller that slides the nowbar.
     */
    static final int NOWBAR_ANIM_DURATION = 1000;
    static final Interpolator NOWBAR_BIZ_ANIM_INTERPOLATOR = new LinearInterpolator();
}
