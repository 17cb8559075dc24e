/*
 * Result object of the beauty biz, extending the common output base.
 */
package com.youku.ai.biz.beauty.entity;

import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;

/**
 * Output of the beauty biz: the texture drawn.
 */
public class BeautyBizOutputParams extends BaseAiOutPutParams {
    /**
     * Boxed Integer, so it is null until set; unboxing it into an int while null throws
     * NullPointerException.
     */
    private Integer outputTexId;

    public Integer getOutputTexId() {
        return outputTexId;
    }

    public void setOutputTexId(Integer outputTexId) {
        this.outputTexId = outputTexId;
    }
}
