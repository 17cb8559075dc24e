/*
 * Tells a fresh key press from its auto-repeat, answering false for null events and for key-up
 * events.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.view.KeyEvent;

public class KeyEventUtil {
    /** A key press, not its auto-repeat. */
    public static boolean isFirstKeyDown(KeyEvent event) {
        return event != null && KeyEvent.ACTION_DOWN == event.getAction() && 0 == event.getRepeatCount();
    }
}
