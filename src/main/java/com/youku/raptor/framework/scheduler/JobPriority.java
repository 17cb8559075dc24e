/*
 * Three priority levels whose numeric values, 0 to 2, follow declaration order, so HIGH sorts
 * first.
 */
package com.youku.raptor.framework.scheduler;

/**
 * Priority of a scheduled job; a lower value runs first.
 */
public enum JobPriority {
    HIGH(0),
    MEDIUM(1),
    LOW(2);

    private final int priority;

    JobPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
