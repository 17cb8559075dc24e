/*
 * Three levels of page activity, from busy down to deep idle.
 */
package com.yunos.tv.page;

/**
 * How busy a page is: busy with input or loading, idle, or idle for long.
 */
public enum PageState {
    BUSY,
    IDLE,
    DEEP_IDLE
}
