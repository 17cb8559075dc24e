/*
 * Pairs each way of implementing a model or biz with a numeric code and a short lowercase label:
 * JAVA carries code 0 and SO code 1.
 */
package com.youku.ai.sdk.core.enums;

/**
 * How a model or biz is implemented: Java classes or a native library.
 */
public enum MethodTypeEnums {
    JAVA(0, "java"),
    SO(1, "so");

    private final Integer code;
    private final String describe;

    MethodTypeEnums(Integer code, String describe) {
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
