/*
 * Failure codes of face tracking, numbered in the 3000s.
 */
package com.youku.ai.biz.track.enums;

/**
 * Result codes of face tracking.
 */
public enum TrackErrorCodeEnums {
    /**
     * The %s takes the reason, as in String.format(getDescribe(), "timeout") giving "face model
     * failed: timeout".
     */
    MODEL_FAIL(3001, "face model failed: %s");

    private final Integer code;
    private final String describe;

    TrackErrorCodeEnums(Integer code, String describe) {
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
