// Stub: task kinds of the maker's task-runner provider (not served).
package com.youku.middlewareservice.provider.task;

public enum TaskType {
    CPU, IO, RPC, NORMAL
}
