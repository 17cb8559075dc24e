package com.youku.raptor.framework.loopTimer;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.handler.WeakHandler;

import java.util.ArrayList;

/**
 * Ticks on the main looper every mBaseDuration ms and runs each task whose own duration has
 * passed, so periods round up to whole ticks: base 10000, duration 15000 runs about every 20000
 * ms.
 */
public class LoopTimer implements WeakHandler.IHandleMessage {

    private static final String TAG = "LoopTimer";
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARE = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_RELEASED = 3;
    private long mBaseDuration;
    // 0=idle, 1=prepare, 2=running, 3=released
    private int mState = STATE_IDLE;
    private int MSG_ID_BASE_TIMER = 0;

    private WeakHandler mWeakHandler;
    private ArrayList<LoopTask> mLoopTasks;

    public LoopTimer() {
        this(10000);
    }

    public LoopTimer(long baseDuration) {
        mBaseDuration = baseDuration;
        mWeakHandler = new WeakHandler(Looper.getMainLooper(), this);
        mLoopTasks = new ArrayList<LoopTask>(8);
    }

    public long getBaseDuration() {
        return mBaseDuration;
    }

    public void setBaseDuration(long duration) {
        mBaseDuration = duration;
    }

    public void start() {
        start(0);
    }

    public void start(long delay) {
        // Only an idle timer starts; calls while prepared or running are ignored, and a released
        // timer never starts again.
        if (mState == STATE_IDLE) {
            mState = STATE_PREPARE;
            mWeakHandler.sendMessage(MSG_ID_BASE_TIMER, null, delay);
        }
    }

    public void stop() {
        if ((mState == STATE_RUNNING) || (mState == STATE_PREPARE)) {
            mState = STATE_IDLE;
            mWeakHandler.removeMessages(MSG_ID_BASE_TIMER);
        }
    }

    public void restart() {
        restart(0);
    }

    // mState is set STATE_PREPARE, means that wait for the first execution of LoopTask.execute()
    public void restart(long delay) {
        if (mState != STATE_RELEASED) {
            mState = STATE_PREPARE;
            // The pending tick is removed first so only one tick chain stays queued.
            mWeakHandler.removeMessages(MSG_ID_BASE_TIMER);
            mWeakHandler.sendMessage(MSG_ID_BASE_TIMER, null, delay);
        }
    }

    /**
     * Release is final: start and restart both ignore a released timer.
     */
    public void release() {
        mState = STATE_RELEASED;
        mWeakHandler.removeMessages(MSG_ID_BASE_TIMER);
        mLoopTasks.clear();
    }

    public void addTask(LoopTask task) {
        if (task == null) {
            Log.w(TAG, "fail to add null task");
            return;
        }

        mLoopTasks.add(task);
    }

    public boolean hasTask(LoopTask task) {
        return mLoopTasks.contains(task);
    }

    public void removeTask(LoopTask task) {
        mLoopTasks.remove(task);
    }

    @Override
    public void handleMessage(Message msg) {
        if ((null == msg) || (msg.what != MSG_ID_BASE_TIMER)) return;

        // all tasks refer to the same "now" time point
        final long now = SystemClock.uptimeMillis();
        // Size is read once, so tasks added inside execute first run on the next tick.
        int size = mLoopTasks.size();

        if (mState == STATE_PREPARE) {
            mState = STATE_RUNNING;
        }

        for (int i = 0; i < size && i < mLoopTasks.size(); i++) {
            LoopTask task = mLoopTasks.get(i);
            // if the gap between now and lastActionTime is bigger than the duration of the task
            // but the return value of LoopTask.execute() is false, the lastActionTime of the task will not update
            if (now - task.lastActionTime >= task.getDuration() &&
                    task.execute()) {
                task.lastActionTime = now;
            }
        }

        // A stop or release from inside a task ends the chain here.
        if (mState == STATE_RUNNING) {
            mWeakHandler.sendMessage(MSG_ID_BASE_TIMER, null, mBaseDuration);
        }
    }

    public static abstract class LoopTask {

        long lastActionTime = 0;

        public LoopTask() {
            // Starting from creation time means the first run comes no earlier than getDuration
            // after the task was created.
            lastActionTime = SystemClock.uptimeMillis();
        }

        public abstract long getDuration();

        /**
         * @return {@code true} if the operation in the method is triggered. It will effect the {@link LoopTask} lastActionTime.
         * {@code false} if Task's condition can't be satisfied, then the lastActionTime will not change
         */
        public abstract boolean execute();
    }
}
