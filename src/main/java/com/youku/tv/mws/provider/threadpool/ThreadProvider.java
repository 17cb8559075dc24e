/*
 * Declares a thread-pool contract that builds on the inherited provider interface of the same
 * simple name. Tasks report a Priority and a task name through Prioritized, and each pool method
 * takes a Priority. newExecutorService builds a named service of a given size, while getExecutor
 * and getExecutorService return globally shared instances.
 */
package com.youku.tv.mws.provider.threadpool;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Thread pool provider interface
 */
@Deprecated
public interface ThreadProvider extends com.youku.android.mws.provider.threadpool.ThreadProvider {
    @Deprecated
    public static enum Priority {
        TOP     (0),
        HIGH    (1),
        MEDIA   (2),
        LOW     (3),
        LOWEST  (99);
    
        /**
         * This is the numeric rank of the level. Values run 0 through 3 and then jump to 99 for
         * LOWEST, so code that compares ranks must not assume they are consecutive.
         */
        public final int priority;
        Priority(int priority) {
            this.priority = priority;
        }
    }

    /**
     * 优先级线程池任务
     */
    @Deprecated
    public static interface PriorityTask<T> extends Prioritized, Callable<T>{
        public T call() throws Exception;
    }

    /**
     * 优先级线程池任务
     */
    @Deprecated
    public static interface PriorityRunnable extends Prioritized, Runnable{
        public void run();
    }

    /**
     * 优先级
     */
    @Deprecated
    public static interface Prioritized {
        public Priority getPriority();
        
        public String taskName();
    }

    /**
     * 实例化 ExecutorService
     */
    @Deprecated
    public ExecutorService newExecutorService(final String name, final int poolSize, final Priority priority);

    /**
     * 获取全局共享的Executor
     * <p>如果需要就地申请 参见 {@link #newExecutorService(String, int, Priority)}
     */
    @Deprecated
    public Executor getExecutor(final Priority priority);

    /**
     * 获取全局共享的ExecutorService
     * <p>如果需要就地申请 参见 {@link #newExecutorService(String, int, Priority)}
     */
    @Deprecated
    public ExecutorService getExecutorService(final Priority priority);
}
