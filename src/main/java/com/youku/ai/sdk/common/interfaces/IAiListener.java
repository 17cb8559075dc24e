/*
 * Callback for the results a listener registration keeps producing.
 */
package com.youku.ai.sdk.common.interfaces;

import com.youku.ai.sdk.common.entity.AiResult;

/**
 * Receives the results a biz keeps producing for a listener registration.
 */
public interface IAiListener {
    void onResult(String listenerId, AiResult aiResult);
}
