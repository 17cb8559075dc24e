/*
 * View state for the danmaku control: whether it is enabled, whether it is on, and a listener for
 * guide and action events.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

public class DanmakuModel {

    public boolean mIsOn;
    public boolean mIsEnable;
    public DanmakuListener mLisener;

    public DanmakuModel(boolean isEnable, boolean isOn, DanmakuListener listener) {
        mIsOn = isOn;
        mIsEnable = isEnable;
        mLisener = listener;
    }

    public interface DanmakuListener {
        void onDanmakuGuideShow();
        void onAction();
    }

}
