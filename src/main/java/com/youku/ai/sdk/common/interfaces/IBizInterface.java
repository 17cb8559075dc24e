/*
 * Contract of a biz interface implemented in Java. It covers loading with its models, one-off
 * calls, listener registration and removal, a busy query, unloading and the parameter classes it
 * supports.
 */
package com.youku.ai.sdk.common.interfaces;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.SupportTypeEntity;

import java.util.Map;

/**
 * A biz interface implemented in Java, loaded by class name from its configuration.
 */
public interface IBizInterface {
    /**
     * The id given here is the one removeListener takes to end the same registration.
     */
    AiResult setListener(String bizName, String listenerCode, String id, BaseAiInputParams params,
                         Class<? extends BaseAiOutPutParams> outputType, IAiListener listener);

    AiResult removeListener(String bizName, String listenerCode, String id);

    /**
     * outputType is bounded to BaseAiOutPutParams subclasses and tells the implementation which
     * output class to produce.
     */
    AiResult bizCall(String bizName, String callCode, BaseAiInputParams params,
                     Class<? extends BaseAiOutPutParams> outputType);

    AiResult busy();

    /**
     * Models arrive keyed by a String in the map, and the interface's own configuration is passed
     * beside them.
     */
    AiResult bizLoad(FrameworkInfo frameworkInfo, Map<String, IBaseInference> inferenceModels,
                     BizInterfaceConfigInfo bizInterfaceConfigInfo);

    AiResult bizUnLoad();

    SupportTypeEntity getSupportTypes();
}
