/*
 * Holds the settings for the darkening effect drawn when focus changes: a per-instance flag, an
 * optional area and its corner rounding. The setters return this so calls can be chained, and
 * isEnable gates the instance flag behind the static switch.
 */
package com.youku.raptor.framework.focus.params.impl;

import android.graphics.Rect;

public class DarkeningParam {

    public static boolean ENABLE = true;
    //焦点变化时，普通变暗出现时长
    public static int DELAY_DARKENING_DURATION = 60000;
    /**
     * 普通变暗是否出现，比如有一些view因为不出现普通变暗，ENABLE表示总开关，enable表示单个view的开关
     */
    public boolean enable = true;
    /**
     * 变暗区域，默认为空
     */
    public Rect rect;
    /**
     * 变暗区域圆角半径
     */
    public float radius = 0;
    /**
     * Per-corner radii; both the copy constructor and radii() keep the caller's array rather than
     * cloning it.
     */
    public float[] radii = null;

    public DarkeningParam() {
    }

    public DarkeningParam(DarkeningParam other) {
        if (other != null) {
            this.enable = other.enable;
            rect(other.rect);
            this.radius = other.radius;
            this.radii = other.radii;
        }
    }

    public DarkeningParam enable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isEnable() {
        return ENABLE && enable;
    }

    /**
     * Keeps a private copy of the given rect, so later edits to the caller's Rect do not move the
     * area; null clears it.
     */
    public DarkeningParam rect(Rect rect) {
        if (null != rect) {
            this.rect = new Rect(rect);
        } else {
            this.rect = null;
        }
        return this;
    }

    public DarkeningParam radius(float radius) {
        this.radius = radius;
        return this;
    }

    public DarkeningParam radii(float[] radii) {
        this.radii = radii;
        return this;
    }
}
