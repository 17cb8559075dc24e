/*
 * Contract for sending one bullet comment and reporting progress to a listener.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

public interface IDanmaku {
    void send(DanmakuBean data, IDanmakuSendListener listener);
}
