/*
 * A single entry point that opens the remote assistant pages from an activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

/**
 * Pages of the remote assistant bundle (com.yunos.tvhelper.ui.remoteassistant.UiRemoteAssistantBu).
 */
public interface IUiApi_ra {

    void open(Activity caller);
}
