/*
 * Failure codes of the beauty filter, numbered in the 2000s. Framework codes use the 1000s and
 * face tracking the 3000s.
 */
package com.youku.ai.biz.beauty.enums;

/**
 * Result codes of the beauty filter.
 */
public enum BeautyErrorCodeEnums {
    AX3DENGINE_NULL(2001, "render engine missing"),
    AX3DENGINE_NOT_INIT(2002, "render engine not initialised"),
    NO_FILTER(2003, "no such filter"),
    NO_DIR(2004, "filter resource folder missing"),
    /**
     * None of these texts holds %s, so they are used as is, with no detail filled in.
     */
    NOT_OP(2005, "unknown operation");

    private final Integer code;
    private final String describe;

    BeautyErrorCodeEnums(Integer code, String describe) {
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
