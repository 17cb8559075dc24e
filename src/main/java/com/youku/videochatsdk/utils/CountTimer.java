/*
 * Every timer is a Runnable posted to one main-looper Handler, so callbacks always run on the UI
 * thread. The fields hold the pending Runnable of each kind so it can be cancelled or replaced.
 * Starting a timer first cancels the pending one of the same kind, or of the same owner id, so at
 * most one of each is ever waiting. Methods are synchronized because starts and cancels may come
 * from other threads, while the Runnables clear the fields on the main thread.
 */
package com.youku.videochatsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.Locale;

/**
 * The timers of a call, all on the main thread: the call length counter (one tick a second),
 * one time-out (incoming call), one time-out that hides the call menu, and a time-out per
 * invited participant (owner id).
 */
public class CountTimer {
    private static final CountTimer sInstance = new CountTimer();

    public interface TimeOut {
        void timeOut();
    }

    public interface Update {
        void onUpdate(int count);
    }

    public interface TimeOutOwner {
        void timeOutOwner(int from);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeOutRunnable;
    private Runnable mDisappearRunnable;
    private Runnable mCounterRunnable;
    /**
     * Keyed by owner id; an entry exists only while that owner's time-out is pending.
     */
    private final SparseArray<Runnable> mOwnerRunnables = new SparseArray<Runnable>();

    public static CountTimer getInstance() {
        return sInstance;
    }

    public synchronized void startTimeOut(long ms, final TimeOut timeOut) {
        removeTimeOut();
        mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback runs, so a startTimeOut made from inside the
                // callback keeps its new Runnable instead of having it wiped afterwards.
                mTimeOutRunnable = null;
                if (timeOut != null) {
                    timeOut.timeOut();
                }
            }
        };
        mHandler.postDelayed(mTimeOutRunnable, ms);
    }

    public synchronized void removeTimeOut() {
        if (mTimeOutRunnable != null) {
            mHandler.removeCallbacks(mTimeOutRunnable);
            mTimeOutRunnable = null;
        }
    }

    /** Restarts the menu time-out: each call pushes the hiding back by ms. */
    public synchronized void startDisappearTimeOut(long ms, final TimeOut timeOut) {
        if (mDisappearRunnable != null) {
            mHandler.removeCallbacks(mDisappearRunnable);
        }
        mDisappearRunnable = new Runnable() {
            @Override
            public void run() {
                mDisappearRunnable = null;
                if (timeOut != null) {
                    timeOut.timeOut();
                }
            }
        };
        mHandler.postDelayed(mDisappearRunnable, ms);
    }

    /** Counts seconds from 1, calling update once a second until stopCounter. */
    public synchronized void startCounter(final Update update) {
        stopCounter();
        mCounterRunnable = new Runnable() {
            // Each startCounter creates a fresh Runnable, so the count starts again from 1 after
            // every restart.
            private int mCount = 0;

            @Override
            public void run() {
                mCount++;
                if (update != null) {
                    update.onUpdate(mCount);
                }
                synchronized (CountTimer.this) {
                    // Only the current counter reschedules itself. A Runnable that was replaced,
                    // or stopped while it was running, finishes this tick without posting again,
                    // because removeCallbacks can't reach a Runnable that is already executing.
                    if (mCounterRunnable == this) {
                        mHandler.postDelayed(this, 1000);
                    }
                }
            }
        };
        // The first tick comes after one second, so update first receives 1, then 2, 3 and so on.
        mHandler.postDelayed(mCounterRunnable, 1000);
    }

    public synchronized void stopCounter() {
        if (mCounterRunnable != null) {
            mHandler.removeCallbacks(mCounterRunnable);
            mCounterRunnable = null;
        }
        // Stopping the counter also cancels any pending menu time-out, so that callback can't fire
        // once the counter is stopped.
        if (mDisappearRunnable != null) {
            mHandler.removeCallbacks(mDisappearRunnable);
            mDisappearRunnable = null;
        }
    }

    public synchronized void startTimeOutOwner(final int id, long ms, final TimeOutOwner owner) {
        // Replaces any pending time-out for the same id, so inviting one participant again leaves
        // a single timer for them.
        remoteTimeOutOwner(id);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The entry is removed under the lock, but the owner callback runs outside it, so
                // other threads aren't held up while that callback runs.
                synchronized (CountTimer.this) {
                    mOwnerRunnables.remove(id);
                }
                if (owner != null) {
                    owner.timeOutOwner(id);
                }
            }
        };
        mOwnerRunnables.put(id, r);
        mHandler.postDelayed(r, ms);
    }

    /** Cancels the time-out of participant id (it answered or left). */
    public synchronized void remoteTimeOutOwner(int id) {
        Runnable r = mOwnerRunnables.get(id);
        if (r != null) {
            mHandler.removeCallbacks(r);
            mOwnerRunnables.remove(id);
        }
    }

    /** 65 -> "01:05", 3725 -> "01:02:05". */
    public String secondToTime(long seconds) {
        // Hours are shown only from 3600 seconds up. For 3725: h=3725/3600=1, m=125/60=2, s=5,
        // giving 01:02:05. For 59: h=0, so the result is 00:59.
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
