/*
 * Built-in beauty filters that TexParamsEntity.filterName can choose.
 */
package com.youku.ai.biz.beauty.enums;

/**
 * The beauty filters there are.
 */
public enum BeautyNameEnums {
    YING_HUA,
    JI_YI
}
