/*
 * Mutable holder for the texture facts and filter choice of one beauty request. It is filled
 * through setters and read through getters, with no checks or defaults.
 */
package com.youku.ai.biz.beauty.entity;

import com.youku.ai.biz.beauty.ax3d.jni.FilterInfoEntity;
import com.youku.ai.biz.beauty.enums.BeautyNameEnums;

/**
 * The texture a beauty request works on (size, stride, rotation) and the filter to draw: a built-in one by name, or custom filter entries. Unset numbers are null.
 */
public class TexParamsEntity {
    /**
     * All numeric fields are boxed Integer so that "unset" (null) differs from 0. Reading one into
     * an int while it is still null throws NullPointerException.
     */
    private Integer texIn;
    private Integer texWidth;
    private Integer texHeight;
    private Integer stride;
    private Integer rotate;
    /**
     * Stored as given; nothing in this class relates it to filterName or filterInfoEntities.
     */
    private Integer checkedIndex;
    /**
     * A built-in filter named by enum value rather than by string, so only YING_HUA or JI_YI can
     * be chosen.
     */
    private BeautyNameEnums filterName;
    private FilterInfoEntity[] filterInfoEntities;

    public Integer getTexIn() {
        return texIn;
    }

    public void setTexIn(Integer texIn) {
        this.texIn = texIn;
    }

    public Integer getTexWidth() {
        return texWidth;
    }

    public void setTexWidth(Integer texWidth) {
        this.texWidth = texWidth;
    }

    public Integer getTexHeight() {
        return texHeight;
    }

    public void setTexHeight(Integer texHeight) {
        this.texHeight = texHeight;
    }

    public Integer getStride() {
        return stride;
    }

    public void setStride(Integer stride) {
        this.stride = stride;
    }

    public Integer getRotate() {
        return rotate;
    }

    public void setRotate(Integer rotate) {
        this.rotate = rotate;
    }

    public Integer getCheckedIndex() {
        return checkedIndex;
    }

    public void setCheckedIndex(Integer checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public BeautyNameEnums getFilterName() {
        return filterName;
    }

    public void setFilterName(BeautyNameEnums filterName) {
        this.filterName = filterName;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes an element changes
     * this entity too.
     */
    public FilterInfoEntity[] getFilterInfoEntities() {
        return filterInfoEntities;
    }

    /**
     * Keeps the caller's array reference; later writes to that array are seen here.
     */
    public void setFilterInfoEntities(FilterInfoEntity[] filterInfoEntities) {
        this.filterInfoEntities = filterInfoEntities;
    }
}
