package com.yunos.tv.entity;

/**
 * Video groups of a programme with their shown titles.
 */
public enum VideoEnum {
    GENERAL("Episodes"),
    V3D("3D");

    private final String title;

    VideoEnum(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
