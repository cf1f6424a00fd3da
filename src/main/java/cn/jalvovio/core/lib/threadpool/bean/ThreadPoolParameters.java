/*
 * Mutable settings that BaseThreadPoolExecutor reads when it builds a pool; each instance creates
 * its own new queue.
 */
package cn.jalvovio.core.lib.threadpool.bean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

/**
 * 线程池参数。默认值可直接建出可用的线程池（核心 2，最大 4，LinkedBlockingQueue，CallerRuns）。
 */
public class ThreadPoolParameters {
    public String name;
    public int CORE_POOL_SIZE = 2;
    public int MAXIMUM_POOL_SIZE = 4;
    public int WORK_SIZE = 10;
    public int POLICY = 2;
    public long KEEP_ALIVE_TIME = 5 * 60;
    public TimeUnit UNIT = TimeUnit.SECONDS;
    public RejectedExecutionHandler handler;
    /**
     * This queue is unbounded and never refuses a task, so a pool that uses it stays at its core
     * thread count.
     */
    public BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingQueue<Runnable>();

    public ThreadPoolParameters(String name) {
        this.name = name;
    }
}
