/*
 * Result codes of the framework itself, in the 1000s, with 0 for success.
 */
package com.youku.ai.sdk.common.enums;

/**
 * Result codes of the AI SDK framework; 0 is success. Describe texts with %s take the detail.
 */
public enum FrameworkErrorCodeEnums {
    OK(0, "success"),
    /**
     * Fill the %s with String.format, so String.format(FAIL_MSG.getDescribe(), "timeout") gives
     * "fail: timeout". Descriptions without %s ignore extra arguments.
     */
    FAIL_MSG(1000, "fail: %s"),
    INVALID_PARAM(1001, "invalid param"),
    LACK_PARAM(1002, "lack param: %s"),
    NO_INTERFACE(1003, "no such ai interface"),
    NOT_SUPPORT(1004, "not supported on this device"),
    UNKNOWN_SUPPORT(1005, "device support unknown"),
    NO_TASK_ID(1006, "no task id"),
    INVALID_TASK_ID(1007, "invalid task id"),
    MODEL_RESULT_TYPE_ERROR(1008, "model result type error, %s expected"),
    /**
     * 1999 sits at the end of the 1000 range, apart from the specific codes above.
     */
    UNKNOWN_EXCEPTION(1999, "unknown exception");

    private final Integer code;
    private final String describe;

    FrameworkErrorCodeEnums(Integer code, String describe) {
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
