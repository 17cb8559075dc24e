/*
 * Callback for the outcome of one task, identified by its job id.
 */
package com.youku.ai.sdk.common.interfaces;

import com.youku.ai.sdk.common.entity.AiResult;

/**
 * Receives the result of an asynchronous task; returning true marks the result as handled.
 */
public interface IAiCallback {
    /**
     * The jobId is passed beside the AiResult, which also holds a jobId field.
     */
    boolean onSuccess(String jobId, AiResult aiResult);

    boolean onFail(String jobId, AiResult aiResult);
}
