// Stub: keyed task of the maker's task-runner provider (not served).
package com.youku.middlewareservice.provider.task;

public abstract class YKRunnable implements Runnable {
    private final String mKey;

    public YKRunnable(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
