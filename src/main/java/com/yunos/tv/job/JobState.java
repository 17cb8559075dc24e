/*
 * Lists the states a job moves through, in order.
 */
package com.yunos.tv.job;

/**
 * Life of a job in PriorityJobScheduler: queued, taken from the queue, running, done.
 */
public enum JobState {
    WAITING,
    GOING,
    RUNNING,
    FINISHED
}
