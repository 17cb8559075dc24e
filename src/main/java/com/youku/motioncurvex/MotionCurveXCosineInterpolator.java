/*
 * Returns amplitude times (1 - cos(2π·input·frequency)) / 2. With the defaults the value rises
 * from 0 to 1 at input 0.5 and falls back to 0 at input 1.
 */
package com.youku.motioncurvex;

import android.view.animation.Interpolator;

public class MotionCurveXCosineInterpolator implements Interpolator {

    private float d = 1.0f;
    private float c = 1.0f;

    public MotionCurveXCosineInterpolator() {

    }

    public MotionCurveXCosineInterpolator(float amplitude, float frequency) {
        this.d = amplitude;
        this.c = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        return d * 0.5f * (1 - (float) Math.cos((2 * input * c) * Math.PI));
    }
}
