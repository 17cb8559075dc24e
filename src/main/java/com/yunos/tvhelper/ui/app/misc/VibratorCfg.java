/*
 * Holds a vibration pattern constant and a getter for the system vibrator.
 */
package com.yunos.tvhelper.ui.app.misc;

import android.content.Context;
import android.os.Vibrator;

import com.yunos.lego.LegoApp;

/**
 * The app's vibrations. Callers check the user's vibrate setting themselves.
 */
public class VibratorCfg {

    /**
     * Two short pulses, played when a remote input request arrives: wait, on, off, on (ms).
     */
    public static final long[] RINPUT_PATTERN = {0, 100, 100, 100};

    public static Vibrator vibrator() {
        // Looked up from LegoApp.ctx() on every call; nothing is cached.
        return (Vibrator) LegoApp.ctx().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
