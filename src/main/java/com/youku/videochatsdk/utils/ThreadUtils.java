/*
 * Provides two execution paths shared by the whole part: one background thread that runs submitted
 * work one task after another, and a Handler on the main looper.
 */
package com.youku.videochatsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread (one worker thread, in order) or posts it to the main thread. */
public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so background tasks never overlap and run in the order they were submitted;
     * a long task delays every later one.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    public static void runOnSubThread(Runnable runnable) {
        if (runnable != null) {
            sWorker.execute(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the Runnable runs at once, before this method returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // Always queued, even when called from the main thread, so the delay is kept.
            sMainHandler.postDelayed(runnable, delayMillis);
        }
    }
}
