/*
 * Checked exception that carries an AiResult, so a failure can travel up and still be reported as
 * a result.
 */
package com.youku.ai.sdk.common.exceptions;

import com.youku.ai.sdk.common.entity.AiResult;

/**
 * A failure that carries the AiResult to report.
 */
public class AiSdkException extends Exception {
    private final AiResult aiResult;

    public AiSdkException(AiResult aiResult) {
        // The exception message is the result's message, or null when no result is given;
        // getAiResult may then return null too.
        super(aiResult == null ? null : aiResult.getMessage());
        this.aiResult = aiResult;
    }

    public AiResult getAiResult() {
        return aiResult;
    }
}
