/*
 * Adapts the listener interface to a two-way callback. It routes each result by
 * CommonTools.isSuccess and passes the listener id through unchanged.
 */
package com.youku.ai.sdk.core.impl;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.interfaces.IAiCallback;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.tools.CommonTools;

/**
 * Listener that passes each result to a callback: onSuccess for successful results, onFail for the
 * others.
 */
public class AiDefaultListener implements IAiListener {
    private final IAiCallback mCallback;

    public AiDefaultListener(IAiCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onResult(String listenerId, AiResult aiResult) {
        // Without a callback every result is dropped, so a listener built with null is harmless
        // but silent.
        if (mCallback == null) {
            return;
        }
        if (CommonTools.isSuccess(aiResult)) {
            mCallback.onSuccess(listenerId, aiResult);
        } else {
            mCallback.onFail(listenerId, aiResult);
        }
    }
}
