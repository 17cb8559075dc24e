/*
 * Fills the native-library slot among biz interface types without performing any of its
 * operations. Each operation builds a fresh NOT_SUPPORT failure, so callers get a result object
 * rather than an exception. instanceSuccess reports false, so the instance is treated as never
 * having come up, and no state is kept between calls.
 */
package com.youku.ai.sdk.core.method.biz;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.SupportTypeEntity;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.interfaces.IBaseInference;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.core.base.BaseBizInterface;

import java.util.Map;

/**
 * A biz interface in a native library ("so" method). No native biz can be loaded in this build, so
 * the instance never comes up and every call answers NOT_SUPPORT.
 */
public class BaseDynamicSoBiz extends BaseBizInterface {

    /**
     * The arguments go unchanged to BaseBizInterface; nothing here reads them afterwards.
     */
    public BaseDynamicSoBiz(FrameworkInfo frameworkInfo, Map<String, IBaseInference> inferenceModels,
                            BizInterfaceConfigInfo bizInterfaceConfigInfo) {
        super(frameworkInfo, inferenceModels, bizInterfaceConfigInfo);
    }

    /**
     * Builds a new failure on each call from NOT_SUPPORT's code and text, with both trailing
     * arguments null.
     */
    private static AiResult notSupported() {
        return CommonTools.buildFailResult(FrameworkErrorCodeEnums.NOT_SUPPORT.getCode(),
                FrameworkErrorCodeEnums.NOT_SUPPORT.getDescribe(), null, null);
    }

    @Override
    public boolean instanceSuccess() {
        // Reporting false makes the instance count as not ready.
        return false;
    }

    @Override
    public AiResult bizLoad(BizInterfaceConfigInfo bizInterfaceConfigInfo) {
        return notSupported();
    }

    @Override
    public AiResult bizUnLoad() {
        return notSupported();
    }

    @Override
    public AiResult bizCall(String bizName, String callCode, BaseAiInputParams params,
                            Class<? extends BaseAiOutPutParams> outputType) {
        return notSupported();
    }

    @Override
    public AiResult busy() {
        return notSupported();
    }

    @Override
    public SupportTypeEntity getSupportTypes() {
        // Callers get null here rather than an empty support list, so they must check for it
        // before reading types.
        return null;
    }

    @Override
    public AiResult setListener(String bizName, String listenerCode, String id, BaseAiInputParams params,
                                Class<? extends BaseAiOutPutParams> outputType, IAiListener listener) {
        // The listener is never stored, so it is never called back.
        return notSupported();
    }

    @Override
    public AiResult removeListener(String bizName, String listenerCode, String id) {
        return notSupported();
    }
}
