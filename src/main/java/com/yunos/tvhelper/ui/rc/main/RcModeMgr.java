/*
 * A process-wide singleton that holds two remote-control mode choices. The main group mode is
 * saved as an enum ordinal in the versioned shared preferences and read back when the instance is
 * built. The joystick group mode lives only in memory and starts at JOYSTICK. The asserts require
 * createInst to run once before getInst; freeInstIf may then release the instance.
 */
package com.yunos.tvhelper.ui.rc.main;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class RcModeMgr {
    private static RcModeMgr mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new RcModeMgr();
    }

    /**
     * The static is cleared before closeObj runs, so haveInst already reports false during
     * teardown.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            RcModeMgr tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static RcModeMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RcModeMgr() {
    }

    private void closeObj() {
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public void updateRcGroupMode(RcCommon.RcMode mode) {
        AssertEx.logic(null != mode);

        // Selecting the current mode again is a no-op, so nothing is logged or written.
        if (mRcGroupMode == mode) {
            return;
        }
        LogEx.i(tag(), "update mode from " + mRcGroupMode + " to " + mode);
        mRcGroupMode = mode;
        SharedPreferences.Editor e = SpMgr.getInst().versionSp().edit();
        SpMgr.getInst().putInt(e, SP_KEY_RcGroupMode, mode.ordinal());
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        e.apply();
    }

    @NonNull
    public RcCommon.RcMode getRcGroupMode() {
        AssertEx.logic(null != mRcGroupMode);
        return mRcGroupMode;
    }

    public void updateJoystickGroupMode(RcCommon.RcMode mode) {
        AssertEx.logic(null != mode);

        if (mJoystickGroupMode == mode) {
            return;
        }
        LogEx.i(tag(), "update mode from " + mJoystickGroupMode + " to " + mode);
        // Unlike the group mode, this value is not persisted and returns to JOYSTICK with each new
        // instance.
        mJoystickGroupMode = mode;
    }

    @NonNull
    public RcCommon.RcMode getJoystickGroupMode() {
        AssertEx.logic(null != mJoystickGroupMode);
        return mJoystickGroupMode;
    }

    private final static String SP_KEY_RcGroupMode = "rc_group_mode";

    /**
     * This runs during construction, so SpMgr must already exist. With no saved value the KEYPAD
     * ordinal 0 is used; a stored 2 restores MOTIONPAD.
     */
    private RcCommon.RcMode mRcGroupMode = RcCommon.RcMode.values()[SpMgr.getInst().getInt(
            SpMgr.getInst().versionSp(), SP_KEY_RcGroupMode, RcCommon.RcMode.KEYPAD.ordinal())];
    private RcCommon.RcMode mJoystickGroupMode = RcCommon.RcMode.JOYSTICK;
}
