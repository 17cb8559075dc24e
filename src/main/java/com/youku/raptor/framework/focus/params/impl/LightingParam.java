/*
 * Holds the settings for the lighting effect drawn on focus: a per-instance flag, an optional
 * rect, corner rounding and a center color. Unlike darkening, the instance flag starts false, so
 * lighting shows only after enable(true); setters return this for chaining.
 */
package com.youku.raptor.framework.focus.params.impl;

import android.graphics.Color;
import android.graphics.Rect;

public class LightingParam {

    //普通起光是否出现
    public static boolean ENABLE = true;
    /**
     * 普通起光是否出现，比如有一些view因为不出现普通起光，ENABLE表示总开关，enable表示单个view的开关
     */
    public boolean enable = false;
    //起光焦点矩形，default is null
    public Rect rect;
    //起光焦点圆角,default is 0
    public float radius = 0;
    public float[] radii = null;
    //起光焦点颜色
    public int centerColor = Color.parseColor("#33FFFFFF");

    public LightingParam() {
    }

    /**
     * centerColor is copied. The radii array is shared
     * and the rect is copied.
     */
    public LightingParam(LightingParam other) {
        // A null other leaves every field at its default, with enable false and rect null.
        if (other != null) {
            this.enable = other.enable;
            rect(other.rect);
            this.radius = other.radius;
            this.radii = other.radii;
            this.centerColor = other.centerColor;
        }
    }

    public LightingParam enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isEnable() {
        // True only when both the static switch and this instance's flag are set.
        return ENABLE && enable;
    }

    public LightingParam rect(Rect rect) {
        if (null != rect) {
            this.rect = new Rect(rect);
        } else {
            this.rect = null;
        }
        return this;
    }

    public LightingParam radius(float radius) {
        this.radius = radius;
        return this;
    }

    public LightingParam radii(float[] radii) {
        this.radii = radii;
        return this;
    }
}
