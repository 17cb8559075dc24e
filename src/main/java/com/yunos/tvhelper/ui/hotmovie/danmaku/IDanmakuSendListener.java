/*
 * Progress callbacks for a send; DanmakuImpl passes MTOP_ERROR or MTOP_BAD_WORDS to onError.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

public interface IDanmakuSendListener {
    void onStart();
    void onFinish();
    void onSend();
    void onError(DanmuCode code);

    enum DanmuCode {
        SUCCESS, NETWORK_ERROR, PARAM_ERROR, MTOP_ERROR, MTOP_BAD_WORDS
    }
}
