/*
 * Makes runnables comparable for priority queues: a larger priority value sorts first, and ties
 * fall back to a creation sequence so equal-priority tasks keep their creation order.
 */
package cn.jalvovio.core.lib.threadpool;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 带优先级的任务：优先级高的先执行，同优先级按创建顺序执行。
 */
public abstract class BasePriorityTask implements Runnable, Comparable<BasePriorityTask> {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    protected int priority;
    private final long sequence = SEQUENCE.getAndIncrement();

    public BasePriorityTask() {
    }

    public BasePriorityTask(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(BasePriorityTask other) {
        if (priority != other.priority) {
            // For example, 5 against 1 returns -1, which places this task first.
            return priority > other.priority ? -1 : 1;
        }
        return Long.compare(sequence, other.sequence);
    }
}
