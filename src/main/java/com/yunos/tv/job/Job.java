/*
 * Defines the abstract runnable job that PriorityJobScheduler queues, along with its key, optional
 * group, priority, creation sequence number and state. Every constructor takes the next value from
 * one shared counter, so a later job always has a larger sequence number. setJobState stores the
 * state and then tells the current listener on the calling thread.
 */
package com.yunos.tv.job;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of work for PriorityJobScheduler: jobs with the same key replace each other, priority
 * orders them, and among equal priorities the newer job (higher sequence number) runs first. A JobStateListener hears each state change.
 */
public abstract class Job implements Runnable {
    /**
     * Shared by all jobs, so the numbers are unique across the process; the first job created gets
     * 1.
     */
    private static final AtomicLong sSeq = new AtomicLong();

    private final String mKey;
    private final String mGroup;
    private final JobPriority mPriority;
    private final long mSeqNum;
    private volatile JobState mState;
    private long mTimeCost;
    private JobStateListener mListener;

    public Job(String key, JobPriority priority) {
        this(key, null, priority);
    }

    public Job(String key, String group, JobPriority priority) {
        mKey = key;
        mGroup = group;
        // A null priority becomes MEDIUM, so getJobPriority never returns null.
        mPriority = priority == null ? JobPriority.MEDIUM : priority;
        mSeqNum = sSeq.incrementAndGet();
    }

    public String getKey() {
        return mKey;
    }

    public String getGroup() {
        return mGroup;
    }

    public JobPriority getJobPriority() {
        return mPriority;
    }

    public long getSeqNum() {
        return mSeqNum;
    }

    public JobState getJobState() {
        return mState;
    }

    public void setJobState(JobState state) {
        mState = state;
        // The listener is copied to a local first, so a concurrent setJobStateListener(null)
        // between the check and the call cannot cause a NullPointerException.
        JobStateListener listener = mListener;
        if (listener != null) {
            listener.onJobStateChanged(state);
        }
    }

    public void setJobStateListener(JobStateListener listener) {
        mListener = listener;
    }

    public long getTimeCost() {
        return mTimeCost;
    }

    public void setTimeCost(long timeCost) {
        mTimeCost = timeCost;
    }

    /** Same key (both null counts as the same only for the same job). */
    public boolean equalKey(Job other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // A null key matches nothing but the job itself. For example, two different jobs both
        // created with key null are not equal, while keys "a" and "a" are.
        return mKey != null && mKey.equals(other.mKey);
    }
}
