/*
 * Declares the single entry point that opens the mirroring page from the given activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

/**
 * Pages of the screen mirroring bundle (com.yunos.tvhelper.ui.lebo.UiLeboBu), reached through UiApiBu.
 */
public interface IUiApi_lebo {

    void open(Activity activity);
}
