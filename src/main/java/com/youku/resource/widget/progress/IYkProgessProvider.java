/*
 * Contract for a task that reports to a listener with percent updates, completion, or a failure
 * message.
 */
package com.youku.resource.widget.progress;

/**
 * Source of a long task's progress shown by YKCommonProgressDialog.
 */
public interface IYkProgessProvider {

    /** Starts the task; progress, completion and failure go to the listener. */
    void start(ProgressListener listener);

    interface ProgressListener {
        void onComplete();

        /** progress in percent, 0 to 100 */
        void updateProgress(int progress);

        void onFailed(String msg);
    }
}
