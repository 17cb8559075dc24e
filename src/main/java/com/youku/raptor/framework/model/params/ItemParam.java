/*
 * Holds item view display settings as plain public fields with no logic. Every numeric field
 * starts at -1, every reference field starts at null, and enableXmlBg starts at true.
 */
package com.youku.raptor.framework.model.params;

import android.graphics.drawable.Drawable;

import com.youku.raptor.framework.focus.interfaces.ISelector;

/**
 * 设置ItemView显示配置参数方式
 */

public class ItemParam {
    /**
     * Starts at -1 like the other numeric settings, so a value left untouched can be told apart
     * from one that was set.
     */
    public float scaleValue = -1;
    /***
     * 标题展现方式
     */
    public int titleType = -1;

    /**
     * 是否开启聚焦放大动画效果
     */
    public int enableFocusAnim = -1;

    /**
     * 是否开启聚焦高光动画效果
     */
    public int enableFocusLight = -1;

    /**
     * 边框角弧度
     */
    public int cornerRadius = -1;

    /**
     * The only field that starts enabled rather than at -1 or null.
     */
    public boolean enableXmlBg = true;

    /***
     * 背景图片
     */
    public Drawable defaultBackground;

    /**
     * Starts null, like defaultBackground and the focus colours below, until a caller assigns it.
     */
    public ISelector defaultSelector = null;

    public String titleFocusColor;

    public String subTitleFocusColor;

    /**
     * A drawable, unlike the two focus colours above, which are held as strings.
     */
    public Drawable titleFocusBg;

    /***
     * 角标：圆角角度
     */
    public int[] markCornerRadii = null;

    /***
     * 榜单：角标资源
     */
    public int[] rankCornerResId = null;

    /**
     * Held as a string like the other colour fields here, and null until set.
     */
    public String updateTipColor;

}
