/*
 * Public types of input boost: the modes and keys sent to the TV, and the interfaces a caller gets
 * from IIbApi for mode changes, remote-control events, availability listeners and phone sensors.
 * In the shown implementation one engine object serves IIb, IIbRc and IIbObserver, so a mode set
 * through IIb and events sent through IIbRc share the same availability.
 */
package com.yunos.tvhelper.inputboost.api;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.yunos.tvhelper.inputboost.InputBoostKey;

public class IbPublic {

    /**
     * The TV's input mode.
     */
    public enum IbMode {
        DEFAULT,
        MOTIONPAD,
        JOYSTICK,
    }

    /**
     * A key as the TV takes it (mIbVal, a Linux input code) and as Android names it (mAndroidVal).
     */
    public enum IbKey {
        ESC(InputBoostKey.KEY_ESC, KeyEvent.KEYCODE_BACK),
        ENTER(InputBoostKey.KEY_ENTER, KeyEvent.KEYCODE_DPAD_CENTER),
        UP(InputBoostKey.KEY_UP, KeyEvent.KEYCODE_DPAD_UP),
        DOWN(InputBoostKey.KEY_DOWN, KeyEvent.KEYCODE_DPAD_DOWN),
        LEFT(InputBoostKey.KEY_LEFT, KeyEvent.KEYCODE_DPAD_LEFT),
        RIGHT(InputBoostKey.KEY_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT),
        HOME(102, KeyEvent.KEYCODE_HOME),
        MENU(139, KeyEvent.KEYCODE_MENU),
        POWER(116, KeyEvent.KEYCODE_POWER),
        VOLUP(InputBoostKey.KEY_VOLUMEUP, KeyEvent.KEYCODE_VOLUME_UP),
        VOLDOWN(InputBoostKey.KEY_VOLUMEDOWN, KeyEvent.KEYCODE_VOLUME_DOWN),
        MAGIC(217, KeyEvent.KEYCODE_SEARCH),
        A(InputBoostKey.KEY_A, KeyEvent.KEYCODE_BUTTON_A),
        B(InputBoostKey.KEY_B, KeyEvent.KEYCODE_BUTTON_B),
        X(InputBoostKey.KEY_X, KeyEvent.KEYCODE_BUTTON_X),
        Y(InputBoostKey.KEY_Y, KeyEvent.KEYCODE_BUTTON_Y),
        LB(InputBoostKey.KEY_LB, KeyEvent.KEYCODE_BUTTON_L1),
        RB(InputBoostKey.KEY_RB, KeyEvent.KEYCODE_BUTTON_R1),
        /**
         * LT and RT take the two codes right after RB's, so RB, LT and RT are consecutive values.
         */
        LT(InputBoostKey.KEY_RB + 1, KeyEvent.KEYCODE_BUTTON_L2),
        RT(InputBoostKey.KEY_RB + 2, KeyEvent.KEYCODE_BUTTON_R2),
        SELECT(InputBoostKey.KEY_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT),
        START(InputBoostKey.KEY_START, KeyEvent.KEYCODE_BUTTON_START);

        /**
         * Sent to the TV as the "code" field of a key packet.
         */
        public final int mIbVal;
        /**
         * Sent alongside as the "android_code" field of the same packet.
         */
        public final int mAndroidVal;

        IbKey(int ibVal, int androidVal) {
            mIbVal = ibVal;
            mAndroidVal = androidVal;
        }
    }

    /**
     * A listener registered while available gets onIbAvailable at once, and one unregistered while
     * available gets onIbUnavailable, so each listener sees the two calls alternate.
     */
    public interface IIbAvailListener {
        void onIbAvailable();

        void onIbUnavailable();
    }

    public interface IIbSensorListener {
        void onSensorStart();

        void onSensorStopIf();

        void onSensorChanged(SensorEvent event);

        void onAccuracyChanged(Sensor sensor, int accuracy);
    }

    public interface IIb {
        void changeMode(IbMode mode);
    }

    /**
     * Each call answers whether the event was sent (false while input boost is unavailable).
     */
    public interface IIbRc {
        /**
         * isKeyDown is true for a press and false for a release; a null key sends nothing and
         * answers false.
         */
        boolean sendKeyEventIf(IbKey key, boolean isKeyDown);

        /**
         * isLeftStick picks the stick; x and y go into the packet unchanged.
         */
        boolean sendStickEventIf(boolean isLeftStick, int x, int y);

        boolean sendMouseMoveIf(int x, int y);

        boolean sendMouseDownIf();

        boolean sendMouseUpIf();
    }

    public interface IIbObserver {
        void registerAvailListener(IIbAvailListener listener);

        void unregisterAvailListener(IIbAvailListener listener);
    }

    public interface IIbSensor {
        void enable(@Nullable IIbSensorListener listener, boolean isPortrait);

        void disableIf();

        boolean haveGSensor();

        boolean haveGyroSensor();
    }
}
