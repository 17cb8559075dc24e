/*
 * Run modes of a task, each with a numeric code and a short text.
 */
package com.youku.ai.sdk.common.enums;

/**
 * How a task is run: at once on the caller's thread, queued with a callback, or as a listener.
 */
public enum TaskTypeEnums {
    /**
     * The codes 0 to 3 equal the declaration order, but they are stored explicitly and do not
     * depend on ordinal().
     */
    SYNC(0, "sync"),
    ASYN(1, "asyn"),
    ADD_LISTENER(2, "add listener"),
    REMOVE_LISTENER(3, "remove listener");

    private final Integer code;
    private final String describe;

    TaskTypeEnums(Integer code, String describe) {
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
