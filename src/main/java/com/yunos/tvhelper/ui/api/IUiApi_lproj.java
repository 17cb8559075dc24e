/*
 * Declares the single entry point that opens the local projection page from the given activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

/**
 * Pages of the local projection bundle (com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu), reached through UiApiBu.
 */
public interface IUiApi_lproj {

    void open(Activity activity);
}
