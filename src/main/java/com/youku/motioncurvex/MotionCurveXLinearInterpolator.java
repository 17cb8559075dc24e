/*
 * Returns the input unchanged, giving constant-speed motion.
 */
package com.youku.motioncurvex;

import android.view.animation.Interpolator;

public class MotionCurveXLinearInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
