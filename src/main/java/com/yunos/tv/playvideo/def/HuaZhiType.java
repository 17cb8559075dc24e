/*
 * Picture-quality choices. Only auto exists, and it is stored as -1.
 */
package com.yunos.tv.playvideo.def;

/**
 * Picture quality choices; value is the stored setting.
 */
public enum HuaZhiType {
    HUAZHI_AUTO(-1);

    private final int value;

    HuaZhiType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
