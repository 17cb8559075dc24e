/*
 * Maps time to progress by first solving x(t) = input for the curve parameter t and then returning
 * y(t). bezier evaluates one coordinate of the curve, with its endpoints fixed at 0 and 1, and
 * bezierSlope gives its derivative; getInterpolation combines the two.
 */
package com.youku.raptor.framework.animation.interpolators;

import android.view.animation.Interpolator;

/**
 * Timing curve of a cubic Bezier from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), as
 * in CSS cubic-bezier().
 */
public class CubicBezierInterpolator implements Interpolator {
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        // Bernstein form with P0 = 0 and P3 = 1, so only the two control values matter: t = 0.5,
        // p1 = 0.25, p2 = 0.75 gives 0.09375 + 0.28125 + 0.125 = 0.5.
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    private static double bezierSlope(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * p1 + 6 * u * t * (p2 - p1) + 3 * t * t * (1 - p2);
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // find t with x(t) = input: Newton steps, then bisection if they do not settle
        double t = input;
        for (int i = 0; i < 8; i++) {
            double err = bezier(t, x1, x2) - input;
            if (Math.abs(err) < 1e-6) {
                return (float) bezier(t, y1, y2);
            }
            double slope = bezierSlope(t, x1, x2);
            // A near-flat slope would make the Newton step divide by almost zero, so the solver
            // drops to bisection; it does the same when eight steps do not reach the tolerance.
            if (Math.abs(slope) < 1e-6) {
                break;
            }
            t -= err / slope;
        }
        double lo = 0, hi = 1;
        t = input;
        // Bisection restarts from input and keeps lo and hi around the root; while x rises
        // steadily on [0,1], fifty halvings shrink the bracket far below 1e-6.
        for (int i = 0; i < 50; i++) {
            double x = bezier(t, x1, x2);
            if (Math.abs(x - input) < 1e-6) {
                break;
            }
            if (x < input) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2;
        }
        return (float) bezier(t, y1, y2);
    }
}
