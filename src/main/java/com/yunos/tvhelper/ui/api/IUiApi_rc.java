package com.yunos.tvhelper.ui.api;

import android.app.Activity;

/**
 * Pages of the remote control bundle (com.yunos.tvhelper.ui.rc.UiRcBu), reached through UiApiBu.
 */
public interface IUiApi_rc {

    /** the remote control pages */
    void openRcGroup(Activity activity);

    /** the joystick pages */
    void openJoystickGroup(Activity activity);
}
