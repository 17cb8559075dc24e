/*
 * Pivot values are in pixels, derived once at class load from the system display density; at
 * density 2 the pivot is (96, 192) px.
 */
package com.yunos.tvhelper.ui.trunk.yay;

import android.content.res.Resources;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared values of the yay (shake to search) animations. The hand picture is 96dp square in the
 * layout and swings around the middle of its bottom edge.
 */
class YayDef {

    public static final float YAY_HAND_SIZE_DP = 96;

    public static final float YAY_ANIM_PIVOT_X =
            YAY_HAND_SIZE_DP / 2 * Resources.getSystem().getDisplayMetrics().density;

    public static final float YAY_ANIM_PIVOT_Y =
            YAY_HAND_SIZE_DP * Resources.getSystem().getDisplayMetrics().density;

    /**
     * AccelerateDecelerateInterpolator holds no state, so one instance serves all the animations.
     */
    public static final Interpolator YAY_ANIM_INTERPOLATOR = new AccelerateDecelerateInterpolator();
}
