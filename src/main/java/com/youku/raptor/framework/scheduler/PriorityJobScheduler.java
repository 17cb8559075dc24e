/*
 * Runs Job objects in priority order. One dispatcher thread loops taking the head of a
 * PriorityBlockingQueue, waits while paused, and then runs the job either on itself or on a worker
 * pool when more than one thread is configured. Jobs being run are recorded in runningPool so
 * reScheduleJob can skip a key that is already running. Each job's state moves through WAITING,
 * GOING, RUNNING and FINISHED. Removal methods act only on jobs still waiting; quit shuts the pool
 * down, and the next scheduleJob call starts it again.
 */
package com.youku.raptor.framework.scheduler;

import android.os.SystemClock;
import android.text.TextUtils;

import com.youku.raptor.foundation.thread.ThreadAdapter;
import com.youku.raptor.foundation.utils.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;

/*
 * 1. 线程池中线程数量
 * 2. 队列容量
 */
public class PriorityJobScheduler {
    private static final boolean DEBUG = false;

    /**
     * Used to name the executors when they are created, so changing it later through
     * setSchedulerKey only changes the log tag.
     */
    private String TAG = "PriorityJobScheduler";

    /**
     * Single-thread executor that runs the dispatch loop.
     */
    private ExecutorService priorityJobScheduler;
    /**
     * Stays null when threadSize is 1 or less; jobs then run inline on the dispatcher thread, one
     * at a time.
     */
    private ExecutorService priorityJobPoolExecutor;
    /**
     * PriorityBlockingQueue grows without bound; queueCapacity is only its initial size.
     */
    private PriorityBlockingQueue<Job> waitingQueue;
    /**
     * Used as a concurrent set: each running job maps to itself.
     */
    private ConcurrentHashMap<Job, Job> runningPool;

    private int threadSize = 1;
    private int queueCapacity = 20;
    private volatile boolean isPaused;

    private static volatile PriorityJobScheduler mGlobalInstance;

    public void setSchedulerKey(String threadKey) {
        TAG = "PriorityJobScheduler-" + threadKey;
    }

    /**
     * Thread count is the processor count clamped to 1..4, for example 8 cores gives 4 threads,
     * with an initial queue size of 20.
     */
    public static PriorityJobScheduler getGlobalInstance() {
        if (mGlobalInstance == null) {
            synchronized (PriorityJobScheduler.class) {
                if (mGlobalInstance == null) {
                    int coreSize = Runtime.getRuntime().availableProcessors();
                    if (coreSize < 1) {
                        coreSize = 1;
                    } else if (coreSize > 4) {
                        coreSize = 4;
                    }
                    mGlobalInstance = new PriorityJobScheduler(coreSize, 20, null, "Global");
                }
            }
        }
        return mGlobalInstance;
    }

    public PriorityJobScheduler(int threadSize, int queueCapacity) {
        this(threadSize, queueCapacity, null);
    }

    public PriorityJobScheduler(int threadSize, int queueCapacity, Comparator<Job> comparator) {
        this(threadSize, queueCapacity, comparator, "default");
    }

    public PriorityJobScheduler(int threadSize, int queueCapacity,
                                Comparator<Job> jobComparator, String threadKey) {
        this.threadSize = threadSize;
        this.queueCapacity = queueCapacity;

        // 生成JobQueue
        Comparator<Job> comparator = jobComparator;

        // The default order puts the lower getPriority value first, so priorities 2 and 5 give 2 -
        // 5 = -3 and the 2 job runs first. On equal priority the job with the larger or equal
        // sequence number sorts first.
        if (comparator == null) {
            comparator = new Comparator<Job>() {
                @Override
                public int compare(Job lhs, Job rhs) {
                    if (lhs == rhs) {
                        return 0;
                    }
                    int result = lhs.getJobPriority().getPriority() - rhs.getJobPriority().getPriority();
                    if (result == 0) {
                        result = lhs.getSeqNum() >= rhs.getSeqNum() ? -1 : 1;
                    }
                    return result;
                }
            };
        }
        TAG = "PriorityJobScheduler-" + threadKey;
        priorityJobScheduler = ThreadAdapter.newExecutorService(TAG, 1);
        waitingQueue = new PriorityBlockingQueue<Job>(queueCapacity, comparator);
        runningPool = new ConcurrentHashMap<Job, Job>(queueCapacity);
        start(threadSize, queueCapacity);
    }


    private Runnable executor = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    // Blocks until a job is available. The job is already out of the queue when
                    // marked GOING, so while paused it is held here and the removal methods no
                    // longer see it.
                    final Job job = waitingQueue.take();
                    job.setJobState(JobState.GOING);
                    // Locks the same Runnable object that resume locks and notifies. The loop
                    // re-checks the flag after every wake-up.
                    synchronized (executor) {
                        while (isPaused) {
                            executor.wait();
                        }
                    }

                    final Runnable jobRunnable = new Runnable() {
                        @Override
                        public void run() {
                            long begin = SystemClock.elapsedRealtime();
                            job.setJobState(JobState.RUNNING);
                            // Registered before run and removed after it, so reScheduleJob sees
                            // this job for as long as it executes.
                            runningPool.put(job, job);
                            try {
                                job.run();
                            } catch (final Exception e) {
                                Log.w(TAG, "run job", e);
                            }

                            runningPool.remove(job);
                            long cost = SystemClock.elapsedRealtime() - begin;
                            job.setTimeCost(cost);
                            job.setJobState(JobState.FINISHED);
                        }
                    };


                    if (priorityJobPoolExecutor == null) {
                        jobRunnable.run();
                    } else {
                        // Hands the job to the pool and returns at once to take the next job, so
                        // up to threadSize jobs can run together.
                        priorityJobPoolExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                jobRunnable.run();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Exception occurred", e);
                    break;
                }
            }
        }
    };

    /**
     * Creates a new pool only when threadSize is above 1, and submits another dispatch loop. The
     * dispatcher has a single thread, so that loop starts only after any earlier loop has ended.
     */
    private void start(int threadSize, int queueCapacity) {
        if (runningPool != null) {
            runningPool.clear();
        }

        if (threadSize > 1) {
            priorityJobPoolExecutor = ThreadAdapter.newExecutorService(TAG, threadSize);
        }
        priorityJobScheduler.execute(executor);
    }

    /**
     * 继续执行Job
     */
    public void resume() {
        // notify wakes the one dispatcher thread that can be waiting. Calling resume when not
        // paused does nothing.
        synchronized (executor) {
            if (!isPaused) return;
            isPaused = false;
            executor.notify();
        }
    }


    /**
     * 暂停执行Job
     */
    public void pause() {
        // Sets the flag without locking, so it takes effect when the dispatcher next takes a job.
        // Jobs already handed to the pool keep running.
        isPaused = true;
    }

    /**
     * 退出Job执行队列
     */
    public void quit() {
        // Only the worker pool is shut down, not the dispatcher. With threadSize 1 there is no
        // pool, so quit just empties the queue and runningPool.
        if (priorityJobPoolExecutor != null) {
            priorityJobPoolExecutor.shutdown();
        }
        if (waitingQueue != null) {
            waitingQueue.clear();
        }
        if (runningPool != null) {
            runningPool.clear();
        }
    }

    /**
     * 添加Job到调度器
     */
    public void scheduleJob(Job job) {
        if (job == null) {
            Log.w(TAG, "scheduleJob job is null");
            return;
        }
        // Restarts the pool and dispatch loop after quit, so scheduling after quit resumes work.
        if (priorityJobPoolExecutor != null) {
            boolean isShutdown = priorityJobPoolExecutor.isShutdown();
            boolean isTerminated = priorityJobPoolExecutor.isTerminated();
            if (isShutdown || isTerminated) {
                Log.w(TAG, "scheduleJob Executor isShutdown: " + isShutdown + ", isTerminated: " + isTerminated);
                start(threadSize, queueCapacity);
            }
        }
        waitingQueue.add(job);
        job.setJobState(JobState.WAITING);
    }

    /**
     * 重新加入新的Job到执行队列
     */
    public void reScheduleJob(Job job) {
        // First drops every waiting job whose key equals the new job's key. If a job with that key
        // is running, it returns without scheduling the new job, so neither the old waiting jobs
        // nor the new one stay queued.
        if (job == null) {
            Log.w(TAG, "rescheduleJob job is null");
            return;
        }

        try {
            // Matches are collected during iteration and removed afterward, one remove call each.
            // Exceptions during this pass are swallowed.
            ArrayList<Job> toRemoveJobs = new ArrayList<Job>();
            for (Job waitingJob : waitingQueue) {
                if (waitingJob != null && waitingJob.equalKey(job)) {
                    toRemoveJobs.add(waitingJob);
                }
            }
            if (!toRemoveJobs.isEmpty()) {
                for (Job sameKeyJob : toRemoveJobs) {
                    waitingQueue.remove(sameKeyJob);
                }
            }
        } catch (Exception e) {

        }

        try {
            if (!runningPool.isEmpty()) {
                // The cast to AbstractMap makes keySet() return a Set of jobs.
                for (Job runningJob : ((AbstractMap<Job, Job>) runningPool).keySet()) {
                    if (runningJob != null && runningJob.equalKey(job)) {
                        return;
                    }
                }
            }
        } catch (Exception e) {

        }

        scheduleJob(job);
    }

    /**
     * 移除存在的与当前Job具有相同Key属性的Job
     */
    public void removeJob(Job job) {
        if (job == null) {
            Log.w(TAG, "remove job is null");
            return;
        }
        try {
            ArrayList<Job> toRemoveJobs = new ArrayList<Job>();
            for (Job waitingJob : waitingQueue) {
                if (waitingJob != null && waitingJob.equalKey(job)) {
                    toRemoveJobs.add(waitingJob);
                }
            }
            if (!toRemoveJobs.isEmpty()) {
                for (Job sameKeyJob : toRemoveJobs) {
                    waitingQueue.remove(sameKeyJob);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 移除存在的与Key属性相同的Job
     */
    public void removeJob(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "remove job key is null");
            return;
        }
        try {
            ArrayList<Job> toRemoveJobs = new ArrayList<Job>();
            for (Job waitingJob : waitingQueue) {
                if (waitingJob != null && key.equals(waitingJob.getKey())) {
                    toRemoveJobs.add(waitingJob);
                }
            }
            if (!toRemoveJobs.isEmpty()) {
                for (Job sameKeyJob : toRemoveJobs) {
                    waitingQueue.remove(sameKeyJob);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 移除存在的与Group属性相同的Job
     */
    public void removeJobs(String group) {
        if (TextUtils.isEmpty(group)) {
            Log.w(TAG, "remove group is null");
            return;
        }
        try {
            ArrayList<Job> toRemoveJobs = new ArrayList<Job>();
            for (Job waitingJob : waitingQueue) {
                if (waitingJob != null && group.equals(waitingJob.getGroup())) {
                    toRemoveJobs.add(waitingJob);
                }
            }
            if (!toRemoveJobs.isEmpty()) {
                for (Job sameKeyJob : toRemoveJobs) {
                    waitingQueue.remove(sameKeyJob);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * The queue's string form lists elements in internal array order, not in the order they will
     * run.
     */
    public void printQueue() {
        Log.d(TAG, "the queue is " + waitingQueue);
    }


}
