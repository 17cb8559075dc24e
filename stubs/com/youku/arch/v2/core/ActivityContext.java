// Stub: page context of the maker's home-page framework (not served): a bundle of page state and
// a way to run work off the UI thread.
package com.youku.arch.v2.core;

import android.os.Bundle;

import com.youku.middlewareservice.provider.task.Priority;
import com.youku.middlewareservice.provider.task.TaskRunnerProviderProxy;
import com.youku.middlewareservice.provider.task.TaskType;

public class ActivityContext {
    private final Bundle mBundle = new Bundle();

    public Bundle getBundle() {
        return mBundle;
    }

    public void runTask(String name, TaskType type, Priority priority, Runnable task) {
        TaskRunnerProviderProxy.runTask("ActivityContext", name, type, priority, task);
    }
}
