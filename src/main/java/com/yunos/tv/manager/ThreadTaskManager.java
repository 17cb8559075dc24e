/*
 * Holds one Handler bound to the TrackThread looper, so callers can queue Runnables onto a single
 * shared background thread instead of the main thread.
 */
package com.yunos.tv.manager;

import android.os.Handler;

/**
 * 线程任务管理 可以把任务放在这个线程消息队列中，ThreadTaskManager.getInstance().post(Runnable)
 */
public class ThreadTaskManager {
    private final String TAG = "ThreadTaskManager";
    private static final class SingletonHolder {
        private static final ThreadTaskManager INSTANCE = new ThreadTaskManager();
    }

    public static final ThreadTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private Handler mHandler;

    /**
     * Created on the first getInstance call through the holder class. TrackThread is itself a
     * singleton, so the name passed here only names the thread if this is the first TrackThread
     * request.
     */
    private ThreadTaskManager() {
        if(mHandler==null){
            mHandler = new Handler(TrackThread.getInstance("ThreadTaskManager").getLooper());
        }
    }

    /**
     * 非主线程将需要处理的交给这个线程
     * @param runnable
     */
    public void post(Runnable runnable) {
        if (mHandler != null && runnable != null) {
            // Removing the same Runnable first means an instance that is already pending moves to
            // the end of the queue instead of running twice.
            mHandler.removeCallbacks(runnable);
            mHandler.post(runnable);
        }
    }
}
