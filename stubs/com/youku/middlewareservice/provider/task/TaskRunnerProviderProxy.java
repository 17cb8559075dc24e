// Stub: stand-in for the maker's task-runner provider (not served): each group is a fixed thread
// pool; runTask drops a task whose key is still queued or running in its group.
package com.youku.middlewareservice.provider.task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunnerProviderProxy {
    private static final Map<String, ExecutorService> sGroups = new ConcurrentHashMap<>();
    private static final Set<String> sRunning = ConcurrentHashMap.newKeySet();
    private static final ExecutorService sDefault = Executors.newCachedThreadPool();

    public static void initTaskGroup(String group, int threads) {
        if (!sGroups.containsKey(group)) {
            sGroups.put(group, Executors.newFixedThreadPool(Math.max(1, threads)));
        }
    }

    public static void runTask(String group, final String key, TaskType type, Priority priority, final Runnable task) {
        ExecutorService pool = sGroups.get(group);
        if (pool == null) {
            pool = sDefault;
        }
        final String id = group + "#" + key;
        if (!sRunning.add(id)) {
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    sRunning.remove(id);
                }
            }
        });
    }

    public static ExecutorService getProxy() {
        return sDefault;
    }
}
