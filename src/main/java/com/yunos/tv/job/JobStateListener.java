package com.yunos.tv.job;

/**
 * Notified with the new JobState each time a job changes state.
 */
public interface JobStateListener {
    /**
     * Callback when a job's state changes.
     * @param state the new state
     */
    public void onJobStateChanged(JobState state);
}
