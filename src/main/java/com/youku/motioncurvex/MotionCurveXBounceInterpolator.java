/*
 * Produces a bounce: a parabola rises from 0 to 1 by input 1/(2.75v), then three smaller parabolic
 * arcs dip and come back to 1. The factor d scales how deep the dips are.
 */
package com.youku.motioncurvex;

import android.view.animation.Interpolator;

public class MotionCurveXBounceInterpolator implements Interpolator {

    private float v = 1.0f;
    private float d = 1.0f;

    public MotionCurveXBounceInterpolator() {

    }

    public MotionCurveXBounceInterpolator(float v, float d) {
        this.v = v;
        this.d = d;
    }

    @Override
    public float getInterpolation(float input){
        float c = v*2.75f;
        float a = 1.0f / c;
        float b = 2.0f / c;
        float e = 2.5f / c;
        float g = 2.25f / c;
        float f = 1.5f / c;
        float h = 2.625f / c;
        // With v = 1, c is 2.75, so the breakpoints are about 0.364, 0.727 and 0.909. Each arc's
        // vertex (f, g, h) is the midpoint of its interval, so every arc starts and ends at 1. The
        // last arc ends at input 1/v, and Math.min caps anything past that at 1.
        if (input < a) {
            return (float)Math.pow(c, 2.0) * input * input;
        }
        if (input < b) {
            return (float)Math.pow(d * c, 2.0) * (input - f) * (input - f) + (float) (1.0 - Math.pow(d * c, 2.0) * (a - f) * (a - f));
        }
        if (input < e) {
            return (float)Math.pow(d * c, 2.0) * (input - g) * (input - g) + (float) (1.0 - Math.pow(d * c, 2.0) * (b - g) * (b - g));
        }
        return (float)Math.min(1, Math.pow(d * c, 2.0) * (input - h) * (input - h) + (float) (1.0 - Math.pow(d * c, 2.0) * (e - h) * (e - h)));
    }
}
