/*
 * Runs Job objects in priority order. scheduleJob puts a job into a priority queue, and one
 * scheduler thread takes jobs one at a time, running each inline or, when threadSize exceeds 1,
 * handing it to a fixed worker pool. A job moves through WAITING, GOING, RUNNING and FINISHED;
 * while running it sits in runningPool, which lets reScheduleJob see whether a job with the same
 * key is active. pause and resume gate the scheduler thread through the executor object's monitor.
 * The remove methods drop waiting jobs by key or by group and leave jobs already taken alone.
 */
package com.yunos.tv.job;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A job scheduler which allows users to make different job with different priority
 */
public class PriorityJobScheduler {
    /**
     * The constructor appends the scheduler key, giving "PriorityJobScheduler-default" when a
     * shorter constructor is used; setSchedulerKey rebuilds it from the fixed prefix.
     */
    private String TAG = "PriorityJobScheduler";

    /**
     * Thread pool that running the priority tasks
     */
    private ExecutorService priorityJobPoolExecutor;

    /**
     * The one thread that runs the executor loop; it exists as soon as the object is built, before
     * start submits the loop.
     */
    private ExecutorService priorityJobScheduler = Executors.newSingleThreadExecutor();
    /**
     * Job waiting queue
     */
    private PriorityBlockingQueue<Job> waitingQueue;
    /**
     * Used as a concurrent set, with the same job as key and value, holding the jobs that are
     * inside job.run right now.
     */
    private ConcurrentHashMap<Job, Job> runningPool;
    /**
     * volatile so the scheduler thread sees pause() without locking; resume() clears it under the
     * executor monitor.
     */
    private volatile boolean isPaused;
    
    /**
     * threadSize and queueCapacity are kept so scheduleJob can rebuild the pool with the same
     * settings.
     */
    private int threadSize = 1;
    private int queueCapacity = 20;

    public PriorityJobScheduler(int threadSize, int queueCapacity) {
        this(threadSize, queueCapacity, null);
    }

    public PriorityJobScheduler(int threadSize, int queueCapacity, Comparator<Job> comparator) {
        this(threadSize, queueCapacity, comparator, "default");
    }

    /**
     * start runs last, because the loop it submits needs waitingQueue and runningPool to exist
     * already.
     */
    public PriorityJobScheduler(int threadSize, int queueCapacity, Comparator<Job> comparator, String key) {
        this.threadSize = threadSize;
        this.queueCapacity = queueCapacity;
        Comparator<Job> comparator_ = comparator;
        // Default order: a lower getPriority() value is taken first, and at equal priority the
        // larger sequence number is taken first. Example: priorities 1 and 3 give 1 - 3 = -2, so
        // the priority-1 job comes out first; at equal priority, sequence numbers 5 and 7 give 1,
        // so the job with 7 comes out first.
        if (comparator == null) {
        	comparator_ = new Comparator<Job>() {
                @Override
                public int compare(Job task1, Job task2) {
                    if (task1 == task2)
                        return 0;

                    int priority = task1.getJobPriority().getPriority()
                            - task2.getJobPriority().getPriority();
                    if (priority == 0) {
                        // the sequence number is sorted in descending order
                        if (task1.getSeqNum() >= task2.getSeqNum()) {
                            priority = -1;
                        } else {
                            priority = 1;
                        }
                    }
                    return priority;
                }
            };
        	
        }
        TAG += "-"+key;
        // PriorityBlockingQueue is unbounded, so queueCapacity here is only the initial size, and
        // add never blocks or rejects a job.
        waitingQueue = new PriorityBlockingQueue<Job>(queueCapacity, comparator_);
        // queueCapacity only sets the map's initial size; it is not a limit.
        runningPool = new ConcurrentHashMap<Job, Job>(queueCapacity);
        start(threadSize, queueCapacity);
	}
	
	public void setSchedulerKey(String key){
		TAG = "PriorityJobScheduler-" + key;
	}
	

    /**
     * The scheduler loop; the same Runnable object also serves as the monitor for pause and
     * resume.
     */
    private Runnable executor = new Runnable() {
        public void run() {
            try {
                while (true) {
                    final Job job = waitingQueue.take();
                    // GOING marks a job taken from the queue but not yet running, including a job
                    // held back while the scheduler is paused.
                    job.setJobState(JobState.GOING);

                    // The pause check comes after take, so a paused scheduler still removes one
                    // job from the queue and holds it until resume.
                    if (isPaused) {
                        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                            LogProviderProxy.d(TAG, "pause execute after take job");
                        }
                        synchronized (executor) {
                            // Waiting inside a loop rechecks the flag after every wakeup, so the
                            // thread only continues once isPaused is false.
                            while (isPaused) {
                                executor.wait();
                            }
                        }
                    }

                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            long start = SystemClock.elapsedRealtime();
                            // A job is in runningPool only from here until job.run returns, which
                            // is the window that reScheduleJob checks.
                            job.setJobState(JobState.RUNNING);
                            runningPool.put(job, job);
                            try {
                                // An Exception from the job is swallowed, so the job still leaves
                                // runningPool, gets its time cost and reaches FINISHED.
                                job.run();
                            } catch (Exception e) {}
                            runningPool.remove(job);
                            // elapsedRealtime is monotonic, so the measured cost does not shift
                            // with wall-clock changes.
                            job.setTimeCost(SystemClock.elapsedRealtime() - start);
                            job.setJobState(JobState.FINISHED);
                            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                                LogProviderProxy.d(TAG, "finish job with key " +  job.getKey() +", time cost(ms): " + job.getTimeCost());
                            }
                        }
                    };
                    // With no pool (threadSize of 1 or less) or a pool already shut down, the job
                    // runs inline, and the next take waits until it finishes.
                    if (priorityJobPoolExecutor == null || priorityJobPoolExecutor.isShutdown()) {
                        runnable.run();                        
                    } else {  
                        priorityJobPoolExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                runnable.run();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Reached when take is interrupted or code outside job.run throws; the while loop
                // is then left, and this thread takes no further jobs.
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "Exception occurred", e);
                }
            }
        }
    };

    private void start(int threadSize, int queueCapacity) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "init, threadSize: " + threadSize
                    + ", queueCapacity: " + queueCapacity);
        }
        if (runningPool != null) runningPool.clear();
        // With a threadSize of 1 or less no pool is built, and every job runs inline on the
        // scheduler thread, one after another.
        if (threadSize > 1) {
            // A fixed-size pool with an unbounded queue rejects tasks only after shutdown; the
            // handler logs a rejected task without running it, so that job stays in GOING.
            priorityJobPoolExecutor = new ThreadPoolExecutor(threadSize, threadSize, 0,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                            if (LogProviderProxy.isLoggable(Log.WARN)) {
                                LogProviderProxy.w(TAG, "rejectedExecution: " + r,
                                        new Exception("rejectedExecution call stack"));
                            }
                        }
                    });
        }
        // Submits the loop to the single scheduler thread.
        priorityJobScheduler.execute(executor);
    }

    /**
     * Resume the scheduler
     */
    public void resume() {
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "resume");
        }
        if (!isPaused) {
            return;
        }
        // The pool is shut down here. Jobs taken afterwards run inline on the scheduler thread
        // until scheduleJob sees the shutdown and calls start to build a new pool.
        if (priorityJobPoolExecutor != null) priorityJobPoolExecutor.shutdown();
        synchronized (executor) {
            // The flag is cleared and notify sent under the same monitor the loop waits on, so the
            // wakeup cannot fall between the loop's check and its wait.
            isPaused = false;
            executor.notify();
        }
    }

    public void pause() {
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "pause");
        }
        // Takes effect after the loop's next take; jobs already running or already handed to the
        // pool carry on.
        isPaused = true;
    }

    /**
     * quit and destroy the scheduler
     */
    public void quit() {
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "quit");
        }
        // shutdown lets tasks already queued in the pool finish, and a later scheduleJob rebuilds
        // the pool; the scheduler thread keeps waiting in take on the emptied queue.
        if (priorityJobPoolExecutor != null) priorityJobPoolExecutor.shutdown();
        if (waitingQueue != null) waitingQueue.clear();
        if (runningPool != null) runningPool.clear();
    }

    /**
     * Schedule a new job, make sure the job has the correct priority.
     * The waiting queue is ordered by the scheduler's comparator.
     * If the thread pool has been shut down, it is started again.
     * @param job job to schedule
     */
    public void scheduleJob(Job job) {
        if (job == null) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "scheduleJob job is null");
            }
            return;
        }
        // Only an existing pool is checked, so with a threadSize of 1 or less nothing is restarted
        // here.
        if (priorityJobPoolExecutor != null) {
            boolean isShutdown = priorityJobPoolExecutor.isShutdown();
            boolean isTerminated = priorityJobPoolExecutor.isTerminated();
            if (isShutdown || isTerminated) {
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "scheduleJob Executor isShutdown: " + isShutdown
                            + ", isTerminated: " + isTerminated);
                }
                start(threadSize, queueCapacity);
            }
        }
        waitingQueue.add(job);
        job.setJobState(JobState.WAITING);
    }

    /**
     * remove the waiting job(s) with the same key, then schedule this job
     * unless a job with the same key is running.
     * @param job
     */
    public void reScheduleJob(Job job) {
        if (job == null) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "rescheduleJob job is null");
            }
            return;
        }
        // Matches use Job.equalKey; all waiting matches are collected first and removed
        // afterwards, and any exception from the scan is ignored.
        try {
	        ArrayList<Job> waitingList = new ArrayList<Job>();
	        for (Job job_ : waitingQueue) {
	            if (job_ == null) continue;
	            if (job_.equalKey(job)) {
	                waitingList.add(job_);
	            }
	        }
	        if (!waitingList.isEmpty()) {
	            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
	                LogProviderProxy.d(TAG, "rescheduleJob, find " + waitingList.size() + " job(s) with equal key");
	            }
	            for (Job job_ : waitingList) {
					if (job_ == null) continue;
					waitingQueue.remove(job_);
	            }
	        }
        }catch(Exception e){}
        try{
	        // A running job with the same key drops the new job after its waiting copies were
	        // already removed. Example: with key A waiting twice and running once, no A is left
	        // waiting and the new A is not scheduled.
	        if (!runningPool.isEmpty()){	            
	            Iterator<Job> iterator = runningPool.keySet().iterator();
	            while (iterator.hasNext()) {
	            	Job runningjob = iterator.next();
	                if (runningjob == null) continue;
	                if (runningjob.equalKey(job)) {
	                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
	                        LogProviderProxy.d(TAG, "rescheduleJob, find a job with equal key is running, ignore.");
	                    }
	                    return;
	                }	
	            }          
	        }
        }catch(Exception e){}
        // Reached when no running job shares the key or the scan threw; the waiting copies removed
        // above are replaced by this single job.
        scheduleJob(job);
    }

    /**
     * remove the job(s) with the same key as this job from the waiting queue
     * @param job
     */
    public void removeJob(Job job) {
        if (job == null) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "remove job is null");
            }
            return;
        }
        // Only the waiting queue is searched, so a job already taken, in GOING or RUNNING, is not
        // affected.
        try{
	        ArrayList<Job> waitingList = new ArrayList<Job>();
	        for (Job job_ : waitingQueue) {
	            if (job_ == null) continue;
	            if (job_.equalKey(job)) {
	                waitingList.add(job_);
	            }
	        }
	        if (!waitingList.isEmpty()) {
	            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
	                LogProviderProxy.d(TAG, "removeJob, find " + waitingList.size() + " job(s) with equal key");
	            }
	            for (Job task_ : waitingList) {
					if (task_ == null) continue;
					waitingQueue.remove(task_);
	            }
	        }
        }catch(Exception e){};
    }

    /**
     * remove the job(s) with the given key from the waiting queue
     * @param key
     */
    public void removeJob(String key) {
    	// TextUtils.isEmpty rejects both null and the empty string.
    	if (TextUtils.isEmpty(key)) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "remove job key is null");
            }
            return;
        }
        try{
	        ArrayList<Job> waitingList = new ArrayList<Job>();
	        for (Job job_ : waitingQueue) {
	            if (job_ == null) continue;
	            // Compares with String.equals on getKey(), whereas removeJob(Job) relies on
	            // Job.equalKey.
	            if (key.equals(job_.getKey())) {
	                waitingList.add(job_);
	            }
	        }
	        if (!waitingList.isEmpty()) {
	            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
	                LogProviderProxy.d(TAG, "removeJob, find " + waitingList.size() + " job(s) with equal key");
	            }
	            for (Job task_ : waitingList) {
					if (task_ == null) continue;
					waitingQueue.remove(task_);
	            }
	        }
        }catch(Exception e){};
    }

    /**
     * Remove all waiting job(s) in the same group
     * @param group
     */
    public void removeJobs(String group) {
    	if (TextUtils.isEmpty(group)) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "remove group is null");
            }
            return;
        }
        try{
	        ArrayList<Job> waitingList = new ArrayList<Job>();
	        for (Job job_ : waitingQueue) {
	            if (job_ == null) continue;
	            // A job whose group is null never matches, so it is never removed here.
	            if (group.equals(job_.getGroup())) {
	                waitingList.add(job_);
	            }
	        }
	        if (!waitingList.isEmpty()) {
	            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
	                LogProviderProxy.d(TAG, "removeJobs, find " + waitingList.size() + " job(s) with equal key");
	            }
	            for (Job task_ : waitingList) {
					if (task_ == null) continue;
					waitingQueue.remove(task_);
	            }
	        }
        }catch(Exception e){};
    }

    /**
     * The queue's toString follows its internal layout, which need not match the order in which
     * jobs are taken.
     */
    public void printQueue() {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "the queue is " + waitingQueue);
        }
    }
}
