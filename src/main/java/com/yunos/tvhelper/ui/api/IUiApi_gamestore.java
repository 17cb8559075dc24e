/*
 * Declares the two game store entry points; each one starts from the given activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

/**
 * Pages of the game store bundle (com.yunos.tvhelper.ui.gamestore.UiGamestoreBu), reached through UiApiBu.
 */
public interface IUiApi_gamestore {

    void open(Activity from);

    /** the detail page of the game with this package name */
    void openDetail(Activity from, String pkg);
}
