/*
 * Shared definitions for the remote-control screens. It holds the key, stick, picker and
 * picker-position listener interfaces, public static slots for the picker key position and picker
 * listeners, and the RcMode catalogue that ties each mode to its resources, orientation,
 * input-boost mode and usage page.
 */
package com.yunos.tvhelper.ui.rc.main;

import android.graphics.Point;
import android.support.annotation.Nullable;
import android.view.View;

import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.rc.R;

public class RcCommon {
    /**
     * These statics are public and shared by every screen; nothing in this class assigns or clears
     * them, so whoever sets them must also reset them.
     */
    public static Point s_mPickerKeyPos;
    public static IRcPickerKeyPosListener s_mPickerKeyPosListener;
    public static IRcPickerListener s_mPickerListener;

    public interface IRcKeyEventListener {
        void onKeyDown(int viewId);

        void onKeyUp(final int viewId);

        void onKeyClick(final int viewId);
    }

    public interface IRcStickEventListener {
        void onUpdateAxis(View view, int x, int y);
    }

    public interface IRcPickerListener {
        void onRequestExit();

        /**
         * May receive null, as the annotation allows.
         */
        void onRcModeSelected(@Nullable RcCommon.RcMode rcMode);
    }

    public interface IRcPickerKeyPosListener {
        void onRcPickerKeyPosUpdated();
    }

    /**
     * RcModeMgr saves a mode by its ordinal, so reordering or inserting constants changes which
     * mode a saved value restores.
     */
    public enum RcMode {
        /**
         * Arguments in order: label string, icon drawable (-1 in place of one for KEYPAD and
         * TOUCHPAD), layout, portrait flag, input-boost mode and usage page.
         */
        KEYPAD(R.string.rc_keypad, -1, R.layout.rc_keypad, true, IbPublic.IbMode.DEFAULT, UtPublic.UtPage.RC_KEYPAD),
        TOUCHPAD(R.string.rc_touchpad, -1, R.layout.rc_touchpad, true, IbPublic.IbMode.DEFAULT, UtPublic.UtPage.RC_TOUCHPAD),
        MOTIONPAD(R.string.rc_motionpad, R.drawable.ic_rc_motionpad_selector, R.layout.rc_motionpad, true, IbPublic.IbMode.MOTIONPAD, UtPublic.UtPage.RC_MOTIONPAD),
        JOYSTICK(R.string.rc_joystick, R.drawable.ic_rc_joystick_selector, R.layout.rc_joystick, false, IbPublic.IbMode.JOYSTICK, UtPublic.UtPage.GAME_HANDLE),
        STEERINGWHEEL(R.string.rc_steeringwheel, R.drawable.ic_rc_steeringwheel_selector, R.layout.rc_steeringwheel, false, IbPublic.IbMode.DEFAULT, UtPublic.UtPage.RC_STEERINGWHEEL);

        public final int mStrResId;
        public final int mImgResId;
        public final int mLayoutResId;
        public final boolean mIsPortrait;
        public final IbPublic.IbMode mIbMode;
        public final UtPublic.UtPage mUtPage;

        RcMode(int strResId, int imgResId, int layoutResId, boolean isPortrait, IbPublic.IbMode ibMode, UtPublic.UtPage utPage) {
            mStrResId = strResId;
            mImgResId = imgResId;
            mLayoutResId = layoutResId;
            mIsPortrait = isPortrait;
            mIbMode = ibMode;
            mUtPage = utPage;
        }
    }
}
