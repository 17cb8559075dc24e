/*
 * Collects Runnables in a concurrent queue and, when a task arrives while no idle handler is
 * pending, registers an idle handler on the main looper's message queue. The next time the main
 * thread runs out of messages, that handler moves every queued task to mWorker and removes itself
 * by returning false. The flag mIdleHandlerAdded is read and written only under the instance lock,
 * so many calls between two idle moments register one handler. With no main looper, tasks are
 * handed to the worker at once.
 */
package com.youku.raptor.foundation.idleScheduler;

import android.os.Looper;
import android.os.MessageQueue;

import com.youku.raptor.foundation.thread.ThreadAdapter;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

/**
 * Queues tasks and hands them to one worker thread when the main looper goes idle, so the work
 * never competes with drawing or input.
 */
public class IdleScheduler implements IIdleScheduler {
    /**
     * Shared instance returned by getGlobalInstance; it is created when the class loads, together
     * with its worker.
     */
    private static final IdleScheduler sGlobal = new IdleScheduler();

    private final ConcurrentLinkedQueue<Runnable> mTasks = new ConcurrentLinkedQueue<Runnable>();
    private final ExecutorService mWorker = ThreadAdapter.newExecutorService("IdleScheduler", 1);
    /**
     * True from registration until the handler's next run; guarded by the instance lock.
     */
    private boolean mIdleHandlerAdded;

    private final MessageQueue.IdleHandler mIdleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            Runnable task;
            synchronized (IdleScheduler.this) {
                // Drains until the queue is empty, so every task queued before this point goes to
                // the worker in this one idle pass.
                while ((task = mTasks.poll()) != null) {
                    mWorker.execute(task);
                }
                // Reset inside the same lock, so a scheduleTask blocked on the lock sees false and
                // registers again for tasks it queued after the drain.
                mIdleHandlerAdded = false;
            }
            // Returning false makes MessageQueue drop this handler after this run; the next
            // scheduleTask registers it again.
            return false;
        }
    };

    public static IdleScheduler getGlobalInstance() {
        return sGlobal;
    }

    @Override
    public void scheduleTask(Runnable task) {
        // Null tasks are dropped without being queued.
        if (task == null) {
            return;
        }
        mTasks.add(task);
        Looper main = Looper.getMainLooper();
        if (main == null) {
            // Hands the head of the queue to the worker without waiting for the main thread to go
            // idle.
            mWorker.execute(mTasks.poll());
            return;
        }
        synchronized (this) {
            if (!mIdleHandlerAdded) {
                mIdleHandlerAdded = true;
                main.getQueue().addIdleHandler(mIdleHandler);
            }
        }
    }
}
