/*
 * A single entry point that opens the screenshot pages, given the calling activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

/**
 * Pages of the screenshot bundle (com.yunos.tvhelper.ui.screenshot.UiScreenshotBu), reached through UiApiBu.
 */
public interface IUiApi_screenshot {

    void open(Activity caller);
}
