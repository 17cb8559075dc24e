/*
 * Request object for the beauty biz, extending the common input base. It carries which operation
 * to run and the texture to run it on.
 */
package com.youku.ai.biz.beauty.entity;

import com.youku.ai.biz.beauty.enums.ActiveOpEnums;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;

/**
 * Input of the beauty biz: the operation and the texture.
 */
public class BeautyBizInputParams extends BaseAiInputParams {
    /**
     * One of START_INIT, EXEC or RELEASE; null while unset.
     */
    private ActiveOpEnums activeOpEnums;
    /**
     * Held by reference, so later changes to the entity show through this request.
     */
    private TexParamsEntity texParamsEntity;

    public ActiveOpEnums getActiveOpEnums() {
        return activeOpEnums;
    }

    public void setActiveOpEnums(ActiveOpEnums activeOpEnums) {
        this.activeOpEnums = activeOpEnums;
    }

    public TexParamsEntity getTexParamsEntity() {
        return texParamsEntity;
    }

    public void setTexParamsEntity(TexParamsEntity texParamsEntity) {
        this.texParamsEntity = texParamsEntity;
    }
}
