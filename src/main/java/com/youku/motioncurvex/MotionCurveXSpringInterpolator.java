/*
 * Models a damped spring settling toward 1, with the input used directly as time. b is the natural
 * frequency sqrt(s/m), c is the damping ratio d / (2·sqrt(s·m)), and iv is the initial velocity.
 */
package com.youku.motioncurvex;

import android.view.animation.Interpolator;

public class MotionCurveXSpringInterpolator implements Interpolator {

    private float m = 0.7f;
    private float s = 380.0f;
    private float d = 10.0f;
    private float iv = -2.0f;
    private boolean MassSystem = true;

    public MotionCurveXSpringInterpolator() {

    }

    public MotionCurveXSpringInterpolator(float m, float s, float d, float iv) {
        this.m = m;
        this.s = s;
        this.d = d;
        this.iv = iv;

    }

    @Override
    public float getInterpolation(float input) {
        float b = (float) Math.sqrt(this.s / this.m);
        float c = (float) (this.d / (2 * Math.sqrt(this.s * this.m)));
        float f = 0f;
        float g = 0f;
        // When c < 1 the spring oscillates at b·sqrt(1 - c²); otherwise the non-oscillating form
        // exp(-b t)(1 + g t) is used. The defaults give b ≈ 23.3 and c ≈ 0.31, so the spring
        // oscillates, and input 0 returns 0.
        if (c < 1) {
            f = (float) (b * Math.sqrt(1 - c * c));
            g = (c * b + -this.iv) / f;
        } else {
            g = -this.iv + b;
        }
        float output = c < 1 ?
                (float) (Math.exp(-input * c * b) * (1 * Math.cos(f * input) + g * Math.sin(f * input))) :
                 (float) (Math.exp(-input * b) * (1 + g * input));
        return 1 - output;
    }
}
