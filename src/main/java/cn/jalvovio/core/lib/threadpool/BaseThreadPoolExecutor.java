/*
 * Builds a ThreadPoolExecutor straight from a ThreadPoolParameters object.
 */
package cn.jalvovio.core.lib.threadpool;

import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 按 ThreadPoolParameters 建立的线程池。
 */
public class BaseThreadPoolExecutor extends ThreadPoolExecutor {

    public BaseThreadPoolExecutor(ThreadPoolParameters p) {
        // Max is raised to at least core, so core 4 with max 2 becomes 4 and 4; a null handler
        // falls back to CallerRuns.
        super(p.CORE_POOL_SIZE, Math.max(p.CORE_POOL_SIZE, p.MAXIMUM_POOL_SIZE), p.KEEP_ALIVE_TIME, p.UNIT,
                p.mBlockingQueue, p.handler != null ? p.handler : new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
