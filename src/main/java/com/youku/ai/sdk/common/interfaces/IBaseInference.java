/*
 * Runs a loaded model on one input.
 */
package com.youku.ai.sdk.common.interfaces;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.ModelInputParams;

/**
 * A loaded model a biz interface can run.
 */
public interface IBaseInference {
    /**
     * Unlike IModelInterface.exec, this declares no checked exception, so failures must come back
     * through the AiResult or as unchecked exceptions.
     */
    AiResult inference(ModelInputParams inputParams);
}
