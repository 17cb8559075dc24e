/*
 * A singleton that turns remote-control view and state ids into input-boost key, stick and mouse
 * events and sends them through IbApiBu. Key ids are first mapped by getIbKeyFromViewId. The send
 * reports whether it went out, and only then is a usage event logged under the id's resource entry
 * name. Vibration is gated by the vibrate preference and happens whether or not the send
 * succeeded. createInst must run before getInst.
 */
package com.yunos.tvhelper.ui.rc.main;

import android.annotation.SuppressLint;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.utils.pref.PrefMgr;

public class RcUtil {
    private static RcUtil mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new RcUtil();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            RcUtil tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static RcUtil getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RcUtil() {
    }

    private void closeObj() {
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Sends one half of a key press. Usage is logged only for a down that was sent, so each press
     * counts once, and vibration happens on down when vibratorIf is true.
     */
    public void sendKeyEventIf(int viewId, boolean isKeyDown, boolean vibratorIf) {
        if (IbApiBu.api().rc().sendKeyEventIf(getIbKeyFromViewId(viewId), isKeyDown)) {
            if (isKeyDown) {
                SupportApiBu.api().ut().ctrlClicked(LegoApp.ctx().getResources().getResourceEntryName(viewId));
            }
        }

        if (isKeyDown && vibratorIf) {
            vibrateIf();
        }
    }

    /**
     * Builds a full click. Up is sent only if down was accepted, so the receiver never gets a lone
     * up, and the usage event follows an accepted down whatever up returns.
     */
    public void sendKeyClickEventIf(int viewId, boolean vibratorIf) {
        if (IbApiBu.api().rc().sendKeyEventIf(getIbKeyFromViewId(viewId), true)) {
            IbApiBu.api().rc().sendKeyEventIf(getIbKeyFromViewId(viewId), false);
            SupportApiBu.api().ut().ctrlClicked(LegoApp.ctx().getResources().getResourceEntryName(viewId));
        }

        if (vibratorIf) {
            vibrateIf();
        }
    }

    public void sendStickEventIf(boolean isLeftStick, int x, int y) {
        IbApiBu.api().rc().sendStickEventIf(isLeftStick, x, y);
    }

    public void sendMouseMoveIf(int x, int y) {
        IbApiBu.api().rc().sendMouseMoveIf(x, y);
    }

    public void sendMouseClickIf(boolean vibratorIf) {
        // The same rule as a key click, applied to the mouse button: up only after an accepted
        // down.
        if (IbApiBu.api().rc().sendMouseDownIf()) {
            IbApiBu.api().rc().sendMouseUpIf();
        }

        if (vibratorIf) {
            vibrateIf();
        }
    }

    /**
     * Vibrates for 30 ms when the vibrate preference is on; longVibrateIf uses 70 ms for the same
     * check.
     */
    @SuppressLint("MissingPermission")
    public void vibrateIf() {
        if (PrefMgr.getInst().getBoolean(LegoApp.ctx().getString(R.string.pref_key_vibrate))) {
            VibratorCfg.vibrator().vibrate(30);
        }
    }

    @SuppressLint("MissingPermission")
    public void longVibrateIf() {
        if (PrefMgr.getInst().getBoolean(LegoApp.ctx().getString(R.string.pref_key_vibrate))) {
            VibratorCfg.vibrator().vibrate(70);
        }
    }

    /**
     * Ids come from two spaces: view ids for buttons, and attr ids for five-way and key-wheel
     * press states. Both R.id.rc_key_ok and R.attr.state_5way_pressed_center yield ENTER, and both
     * rc_key_back and state_keywheel_back yield ESC.
     */
    private IbPublic.IbKey getIbKeyFromViewId(int viewId) {
        IbPublic.IbKey key = null;

        if (R.attr.state_5way_pressed_up == viewId) {
            key = IbPublic.IbKey.UP;
        } else if (R.attr.state_5way_pressed_down == viewId) {
            key = IbPublic.IbKey.DOWN;
        } else if (R.attr.state_5way_pressed_left == viewId) {
            key = IbPublic.IbKey.LEFT;
        } else if (R.attr.state_5way_pressed_right == viewId) {
            key = IbPublic.IbKey.RIGHT;
        } else if ((R.attr.state_5way_pressed_center == viewId) || (R.id.rc_key_ok == viewId)) {
            key = IbPublic.IbKey.ENTER;
        } else if ((R.id.rc_key_back == viewId) || (R.attr.state_keywheel_back == viewId)) {
            key = IbPublic.IbKey.ESC;
        } else if (R.id.rc_key_menu == viewId) {
            key = IbPublic.IbKey.MENU;
        } else if (R.id.rc_key_home == viewId) {
            key = IbPublic.IbKey.HOME;
        } else if (R.id.rc_key_power == viewId) {
            key = IbPublic.IbKey.POWER;
        } else if (R.id.rc_key_voldown == viewId) {
            key = IbPublic.IbKey.VOLDOWN;
        } else if (R.id.rc_key_volup == viewId) {
            key = IbPublic.IbKey.VOLUP;

        } else if (R.id.rc_key_a == viewId) {
            key = IbPublic.IbKey.A;
        } else if (R.id.rc_key_b == viewId) {
            key = IbPublic.IbKey.B;
        } else if (R.id.rc_key_x == viewId) {
            key = IbPublic.IbKey.X;
        } else if (R.id.rc_key_y == viewId) {
            key = IbPublic.IbKey.Y;
        } else if (R.id.rc_key_lt == viewId) {
            key = IbPublic.IbKey.LT;
        } else if (R.id.rc_key_lb == viewId) {
            key = IbPublic.IbKey.LB;
        } else if (R.id.rc_key_rt == viewId) {
            key = IbPublic.IbKey.RT;
        } else if (R.id.rc_key_rb == viewId) {
            key = IbPublic.IbKey.RB;
        } else if (R.id.rc_key_select == viewId) {
            key = IbPublic.IbKey.SELECT;
        } else if (R.id.rc_key_start == viewId) {
            key = IbPublic.IbKey.START;
        } else if (R.id.rc_key_d == viewId) {
            key = IbPublic.IbKey.LB;
        } else if (R.id.rc_key_magic == viewId) {
            key = IbPublic.IbKey.MAGIC;

        } else {
            // An unmatched id is passed to AssertEx.logic with its full resource name; if that
            // call returns, key is still null and null is returned.
            String tmp = LegoApp.ctx().getResources().getResourceName(viewId);
            AssertEx.logic("unrecognized view id: " + tmp, false);
        }

        return key;
    }
}
