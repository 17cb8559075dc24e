/*
 * Ends the activity once no activity has been reported for a fixed delay. Each onActivity call
 * pushes the deadline back, and shutdown cancels it.
 */
package com.yunos.tvhelper.qrcodescanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without activity, so the camera is not left on.
 * onActivity restarts the count; shutdown stops it.
 */
public class InactivityTimer {

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity mActivity;
    /**
     * Tied to the main looper, so mFinish runs on the UI thread whichever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mActivity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        mActivity = activity;
        // The countdown starts as soon as the timer exists.
        onActivity();
    }

    public void onActivity() {
        // Removing first keeps at most one finish pending, so each call moves the deadline rather
        // than adding a second one.
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // Until this runs, the posted runnable keeps the activity reachable until it fires.
        mHandler.removeCallbacks(mFinish);
    }
}
