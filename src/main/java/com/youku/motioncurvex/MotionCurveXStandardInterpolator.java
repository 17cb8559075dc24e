/*
 * Eases animation progress along a cubic Bézier timing curve that runs from (0,0) to (1,1), with
 * control points (x1,y1) and (x2,y2). getInterpolation solves x(t) = input for the curve parameter
 * t by Newton steps, then returns y(t).
 */
package com.youku.motioncurvex;

import android.view.animation.Interpolator;

/**
 *
 * 标准曲线插值器（即贝塞尔曲线）
 *
 *
 */

public class MotionCurveXStandardInterpolator implements Interpolator {

    private float x1;
    private float y1;
    private float x2;
    private float y2;

    /**
     * The loop starts at i = 1, so at most 13 Newton steps run.
     */
    private static final int NEWTON_ITERATIONS = 14;
    private static final double NEWTON_MIN_SLOPE = 0.001;

    public MotionCurveXStandardInterpolator() {
        super();
        this.x1 = 0.4f;
        this.y1 = 0.0f;
        this.x2 = 0.1f;
        this.y2 = 1.0f;
    }

    public MotionCurveXStandardInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {

        float aX = input;
        float guessT = aX;
        for (int i = 1; i < NEWTON_ITERATIONS; ++i) {
            // Residual of x(t) − input, where x(t) = (1 − 3x2 + 3x1)t³ + (3x2 − 6x1)t² + 3x1·t is
            // written in Horner form; the slope below is its derivative.
            float v = (((1.0f - 3.0f * this.x2 + 3.0f * this.x1) * guessT + (3.0f * this.x2 - 6.0f * this.x1)) * guessT + 3.0f * this.x1) * guessT - aX;

            if (Math.abs(v) < NEWTON_MIN_SLOPE) break;
            float currentSlope = (3.0f * (1.0f - 3.0f * this.x2 + 3.0f * this.x1) * guessT + 2.0f * (3.0f * this.x2 - 6.0f * this.x1)) * guessT + 3.0f * this.x1;

            guessT -= v / currentSlope;
        }

        // y(t) uses the same polynomial with y1 and y2, evaluated at the solved t.
        float result = (((1.0f - 3.0f * this.y2 + 3.0f * this.y1) * guessT + (3.0f * this.y2 - 6.0f * this.y1)) * guessT + 3.0f * this.y1) * guessT;

        return result;
    }

}
