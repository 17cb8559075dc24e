/*
 * Fills the native-library slot among model types while running nothing. load, exec and unLoad
 * each return a fresh NOT_SUPPORT model failure, and instanceSuccess stays false, so no state is
 * kept between calls.
 */
package com.youku.ai.sdk.core.method.model;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.ModelConfigInfo;
import com.youku.ai.sdk.common.entity.ModelInputParams;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.core.base.BaseModel;

/**
 * A model in a native library ("so" method). No native model can be loaded in this build, so the
 * instance never comes up and every call answers NOT_SUPPORT.
 */
public class BaseDynamicSoModel extends BaseModel {

    public BaseDynamicSoModel(FrameworkInfo frameworkInfo, ModelConfigInfo modelConfigInfo) {
        // Only hands the arguments to BaseModel.
        super(frameworkInfo, modelConfigInfo);
    }

    private static AiResult notSupported() {
        // Uses the model form of the failure builder, with NOT_SUPPORT's code and text and a null
        // last argument.
        return CommonTools.buildModelFailResult(FrameworkErrorCodeEnums.NOT_SUPPORT.getCode(),
                FrameworkErrorCodeEnums.NOT_SUPPORT.getDescribe(), null);
    }

    @Override
    public AiResult load() {
        return notSupported();
    }

    @Override
    public AiResult exec(ModelInputParams inputParam) {
        // The input is ignored; no inference runs.
        return notSupported();
    }

    @Override
    public AiResult unLoad() {
        return notSupported();
    }

    @Override
    public boolean instanceSuccess() {
        return false;
    }
}
