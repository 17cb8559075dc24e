/*
 * Callback that PageIdleMonitor invokes with the new state each time its page state changes.
 */
package com.yunos.tv.page;

//页面状态变化监听
public interface PageStateChangeListener {
    void onPageStateChangeListener(PageState state);
}
