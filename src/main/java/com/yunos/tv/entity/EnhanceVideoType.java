/*
 * Enumerates playback enhancement modes, each paired with a display label that is loaded from
 * string resources when the enum class is first initialised. getTypeByValue maps such a label back
 * to its constant.
 */
package com.yunos.tv.entity;

import com.yunos.tv.businesscommon.R;
import com.yunos.tv.utils.ResUtils;

/**
 * 增强视频相关的枚举类型
 */
public enum EnhanceVideoType {
    /**
     * 原声
     */
    ENHANCE_VIDEO_TYPE_ORIGIN(ResUtils.getString(R.string.menu_enhance_video_type_origin)),

    /**
     * 杜比
     */
    ENHANCE_VIDEO_TYPE_DOLBY(ResUtils.getString(R.string.menu_enhance_video_type_dolby)),

    /**
     * DTS
     */
    ENHANCE_VIDEO_TYPE_DTS(ResUtils.getString(R.string.menu_enhance_video_type_dts)),

    /**
     * 3D
     */
    ENHANCE_VIDEO_TYPE_3D(ResUtils.getString(R.string.menu_enhance_video_type_3d)),

    /**
     * 60帧
     */
    ENHANCE_VIDEO_TYPE_60FPS(ResUtils.getString(R.string.menu_enhance_video_type_60fps));

    private String value;

    EnhanceVideoType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches on the resource label with equals, so the input must be the same localised text; any
     * value that matches no label falls back to ENHANCE_VIDEO_TYPE_ORIGIN.
     */
    public static EnhanceVideoType getTypeByValue(String value) {
        EnhanceVideoType[] types = EnhanceVideoType.values();
        for (EnhanceVideoType type : types) {
            if (type.value().equals(value)) {
                return type;
            }
        }
        return ENHANCE_VIDEO_TYPE_ORIGIN;
    }
}
