// Stub: task priorities of the maker's task-runner provider (not served).
package com.youku.middlewareservice.provider.task;

public enum Priority {
    IMMEDIATE, HIGH, NORMAL, LOW
}
