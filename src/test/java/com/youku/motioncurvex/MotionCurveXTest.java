/*
 * The first test samples five curves at 21 evenly spaced points, and the second pins the bounce
 * curve at its landing points.
 */
package com.youku.motioncurvex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.Interpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The motion curves the focus and card animations use. */
@RunWith(RobolectricTestRunner.class)
public class MotionCurveXTest {

    @Test
    public void easingCurvesRunFromStartToEndWithoutGoingBack() {
        Interpolator[] curves = {
                new MotionCurveXStandardInterpolator(),
                new MotionCurveXCubicBezierInterpolator(),
                new MotionCurveXAccelerateInterpolator(),
                new MotionCurveXDecelerateInterpolator(),
                new MotionCurveXLinearInterpolator(),
        };
        for (Interpolator curve : curves) {
            // Each curve must start at 0 and end at 1 within 0.01; the class name in the message
            // tells which curve failed.
            assertEquals(curve.getClass().getSimpleName(), 0f, curve.getInterpolation(0f), 0.01f);
            assertEquals(curve.getClass().getSimpleName(), 1f, curve.getInterpolation(1f), 0.01f);
            float last = 0f;
            for (int i = 1; i <= 20; i++) {
                float v = curve.getInterpolation(i / 20f);
                // Each step may dip at most 0.01 below the one before, which allows for rounding
                // but not for a curve that goes back.
                assertTrue(curve.getClass().getSimpleName() + " at " + i, v >= last - 0.01f);
                last = v;
            }
        }
    }

    @Test
    public void bounceLandsAndDipsToItsFirstRebound() {
        Interpolator bounce = new MotionCurveXBounceInterpolator();
        assertEquals(0f, bounce.getInterpolation(0f), 0.001f);
        // At 1/2.75 ≈ 0.364 the bounce first reaches 1, and at 1.5/2.75 ≈ 0.545 it is down to 0.75
        // between landings.
        assertEquals(1f, bounce.getInterpolation(1f / 2.75f), 0.001f);
        assertEquals(0.75f, bounce.getInterpolation(1.5f / 2.75f), 0.001f);
        assertEquals(1f, bounce.getInterpolation(1f), 0.001f);
    }
}
