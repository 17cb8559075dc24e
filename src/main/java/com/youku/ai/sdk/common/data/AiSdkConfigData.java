/*
 * Static holder for the identity set when the SDK initialises, read later by its request and
 * statistics code.
 */
package com.youku.ai.sdk.common.data;

import com.youku.ai.sdk.common.entity.AiRequestParams;

/**
 * The identity the SDK was initialised with, shared by its request and statistics code.
 */
public class AiSdkConfigData {
    /**
     * volatile so that a value set on one thread is seen on others. It stays null until
     * setAiRequestParams runs, so readers must handle null.
     */
    private static volatile AiRequestParams sAiRequestParams;

    public static AiRequestParams getAiRequestParams() {
        return sAiRequestParams;
    }

    public static void setAiRequestParams(AiRequestParams aiRequestParams) {
        sAiRequestParams = aiRequestParams;
    }
}
