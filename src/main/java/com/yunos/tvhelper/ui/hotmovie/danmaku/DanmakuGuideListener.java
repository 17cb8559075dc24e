package com.yunos.tvhelper.ui.hotmovie.danmaku;

/**
 * Callbacks for taps on the guide's edit and switcher views.
 */
public interface DanmakuGuideListener {
    void onClickShowEditView();
    void onClickSwitcherView();
}
