/*
 * Eases progress along a cubic Bezier from (0,0) to (1,1), with control points defaulting to (0.4,
 * 0) and (0.1, 1). getInterpolation finds by Newton steps the parameter t whose x equals the
 * input, then evaluates y at that same t.
 */
package com.youku.motioncurvex;

import android.view.animation.Interpolator;

public class MotionCurveXCubicBezierInterpolator implements Interpolator {

    private float x1 = 0.4f;
    private float y1 = 0.0f;
    private float x2 = 0.1f;
    private float y2 = 1.0f;

    public MotionCurveXCubicBezierInterpolator() {

    }

    public MotionCurveXCubicBezierInterpolator(float p1x, float p1y, float p2x, float p2y) {
        this.x1 = p1x;
        this.y1 = p1y;
        this.x2 = p2x;
        this.y2 = p2y;
    }


    @Override
    public float getInterpolation(float input) {
        // Newton iteration to solve the bezier x(t) = input
        float tValue = input;
        for (int i = 1; i < 14; i++) {
            float c = 3.0f * x1;
            float d = 3.0f * (x2 - x1) - c;
            float e = 1.0f - c - d;
            float xEst = tValue * (c + tValue * (d + tValue * e)) - input;
            if (Math.abs(xEst) < 0.001) {
                break;
            }
            // The derivative of x(t). Dividing the error by it gives the Newton step, and the loop
            // ends after 13 steps or once the error is under 0.001.
            float d1 = c + tValue * (2.0f * d + 3.0f * e * tValue);
            tValue -= xEst / d1;
        }
        float c = 3.0f * y1;
        float d = 3.0f * (y2 - y1) - c;
        float e = 1.0f - c - d;
        return tValue * (c + tValue * (d + tValue * e));
    }

}
