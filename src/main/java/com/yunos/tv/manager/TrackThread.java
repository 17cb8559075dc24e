/*
 * Lazily starts one process-wide HandlerThread and exposes its Looper. The thread takes its name
 * from nameThread at creation, which getInstance sets just before the holder is first touched;
 * later names change the field but not the running thread.
 */
package com.yunos.tv.manager;

import android.os.HandlerThread;
import android.os.Looper;

public class TrackThread {
    private static final String TAG = "PlayerTrackThread";
    private HandlerThread mHandlerThread;
    private static String nameThread = "defaultName";
    private static class SingletonHolder {
        private static final TrackThread INSTANCE = new TrackThread();
    }

    public static TrackThread getInstance(String nameCreate) {
        nameThread = nameCreate;
        return SingletonHolder.INSTANCE;
    }

    private TrackThread() {
        mHandlerThread = new HandlerThread(nameThread);
        mHandlerThread.start();
    }

    /**
     * The constructor already starts the thread, so HandlerThread.getLooper normally waits until
     * the looper is ready and returns it. The start branch runs only when getLooper returned null
     * because the thread was not alive.
     */
    public Looper getLooper() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(nameThread);
        }

        Looper ret = mHandlerThread.getLooper();
        if (ret == null) {
            mHandlerThread.start();
            ret = mHandlerThread.getLooper();
        }

        return ret;
    }


}
