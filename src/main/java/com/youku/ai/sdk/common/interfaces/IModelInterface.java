/*
 * Contract of a model implemented in Java: load it with its configuration, execute it on inputs,
 * unload it.
 */
package com.youku.ai.sdk.common.interfaces;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.ModelConfigInfo;
import com.youku.ai.sdk.common.entity.ModelInputParams;

/**
 * A model implemented in Java, loaded by class name from its configuration.
 */
public interface IModelInterface {
    AiResult load(FrameworkInfo frameworkInfo, ModelConfigInfo modelConfigInfo);

    /**
     * Declares throws Exception, so every caller must catch or declare it, unlike load and unLoad.
     */
    AiResult exec(ModelInputParams inputParams) throws Exception;

    AiResult unLoad();
}
