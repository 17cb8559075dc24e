/*
 * Lifecycle operations of a beauty request, each with a fixed numeric code and a short text.
 */
package com.youku.ai.biz.beauty.enums;

/**
 * Operations of a beauty request: set the filter up, apply it to a frame, release it.
 */
public enum ActiveOpEnums {
    /**
     * The codes 0, 1 and 2 match the declaration order. They are given explicitly, though, so
     * reordering the constants would not change them.
     */
    START_INIT(0, "init"),
    EXEC(1, "exec"),
    RELEASE(2, "release");

    private final Integer code;
    private final String describe;

    ActiveOpEnums(Integer code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }
}
