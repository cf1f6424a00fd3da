/*
 * Declares the download pool's settings as fixed values: two core threads, at most four, a
 * five-minute idle keep-alive and a priority queue.
 */
package cn.jalvovio.core.lib.threadpool.entity;

import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * DOWNLOAD_THREAD_POOL：参数只用常量，因为 getThreadPoolParameters 在父类构造方法里调用。
 */
public class DownloadThreadPool extends DefaultThreadPool {
    public static final String THREAD_POOL_NAME = "DOWNLOAD_THREAD_POOL";

    public DownloadThreadPool() {
        super(THREAD_POOL_NAME);
    }

    @Override
    protected ThreadPoolParameters getThreadPoolParameters() {
        ThreadPoolParameters threadPoolParameters = new ThreadPoolParameters(THREAD_POOL_NAME);
        threadPoolParameters.CORE_POOL_SIZE = 2;
        threadPoolParameters.MAXIMUM_POOL_SIZE = 4;
        threadPoolParameters.KEEP_ALIVE_TIME = 5 * 60;
        threadPoolParameters.UNIT = TimeUnit.SECONDS;
        threadPoolParameters.POLICY = 2;
        // PriorityBlockingQueue hands out tasks by compareTo, so BasePriorityTask items run
        // highest priority first. It is unbounded and accepts every task, and a pool adds threads
        // beyond its core only when its queue refuses one.
        threadPoolParameters.mBlockingQueue = new PriorityBlockingQueue<Runnable>();
        return threadPoolParameters;
    }
}
