package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

class NowbarDef {

    /**
     * Duration handed to the SymmetryScroller that slides the nowbar.
     */
    static final int NOWBAR_ANIM_DURATION = 1000;
    static final Interpolator NOWBAR_BIZ_ANIM_INTERPOLATOR = new LinearInterpolator();
}
