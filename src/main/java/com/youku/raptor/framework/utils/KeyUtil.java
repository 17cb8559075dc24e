/*
 * Translates a D-pad key code into the matching View focus direction, so key handling can reuse
 * focus-search directions.
 */
package com.youku.raptor.framework.utils;

import android.view.KeyEvent;
import android.view.View;

/**
 * Maps D-pad key codes to focus directions.
 */
public class KeyUtil {

    /** View.FOCUS_LEFT/UP/RIGHT/DOWN for a D-pad key, 0 for any other key. */
    public static int getDirectionByKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            default:
                // 0 matches none of the View.FOCUS_* constants, so callers can test for it to
                // ignore non-directional keys.
                return 0;
        }
    }
}
