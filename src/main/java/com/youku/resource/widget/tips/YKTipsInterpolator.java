/*
 * Maps animation time onto a single rise and return.
 */
package com.youku.resource.widget.tips;

import android.view.animation.Interpolator;

/**
 * Floating motion of YKTips: out and back within one cycle, easing at both ends, so a restarting
 * animation never jumps.
 */
public class YKTipsInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Gives 0 at input 0, 1 at 0.5 and 0 again at 1, flat at both ends.
        return (float) ((1 - Math.cos(2 * Math.PI * input)) / 2);
    }
}
