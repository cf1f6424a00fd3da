/*
 * Describes a named pool through overridable fields and registers it with the ThreadPoolManager
 * singleton when constructed. The constructor copies the fields into ThreadPoolParameters and
 * calls the manager's newThreadPool. execute then submits tasks to the manager under the stored
 * name. If a pool with that name is already registered, the existing one is kept and these fields
 * have no effect.
 */
package cn.jalvovio.core.lib.threadpool.entity;

import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.threadpool.ThreadPoolManager;
import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

/**
 * 这个类表示    多任务线程池扩展类.<br>
 */

public class DefaultThreadPool {
    public static final String THREAD_POOL_NAME = "DEFAULT_THREAD_POOL";
    //核心线程数量
    protected int CORE_POOL_SIZE = 2;
    //最大工作线程数量
    protected int MAXIMUM_POOL_SIZE = 4;
    //工作队列容量
    protected int WORK_SIZE = 10;
    //工作队列
    protected BlockingQueue<Runnable> mBlockingQueue = new PriorityBlockingQueue<Runnable>();
    //拒绝策略（2 : CallerRunsPolicy）
    protected int POLICY = 2;
    //保持线程池活动状态,即保持超时时间
    protected int KEEP_ALIVE_TIME = 5 * 60;
    //超时时间单位
    protected TimeUnit UNIT = TimeUnit.SECONDS;
    //任务拒绝策略
    protected RejectedExecutionHandler handler;
    protected String thradPoolName;
    protected ThreadPoolManager threadPoolManager;


    public DefaultThreadPool(String thradPoolName) {
        this.thradPoolName = thradPoolName;
        threadPoolManager = ThreadPoolManager.getInstance();
        newThreadPool();
    }

    public DefaultThreadPool() {
        this(THREAD_POOL_NAME);
    }


    protected boolean newThreadPool() {
        // Maps the manager's codes to a boolean: 0 (already registered) and 1 (created) count as
        // success, and -1 as failure.
        if (!threadPoolManager.hasThreadPool(thradPoolName)) {
            int isSuccess = threadPoolManager.newThreadPool(getThreadPoolParameters());
            if (isSuccess == 0 || isSuccess == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    protected ThreadPoolParameters getThreadPoolParameters() {
        ThreadPoolParameters threadPoolParameters = new ThreadPoolParameters(thradPoolName);
        threadPoolParameters.KEEP_ALIVE_TIME = KEEP_ALIVE_TIME;
        threadPoolParameters.MAXIMUM_POOL_SIZE = MAXIMUM_POOL_SIZE;
        threadPoolParameters.CORE_POOL_SIZE = CORE_POOL_SIZE;
        threadPoolParameters.WORK_SIZE = WORK_SIZE;
        threadPoolParameters.UNIT = UNIT;
        threadPoolParameters.handler = handler;
        threadPoolParameters.POLICY = POLICY;
        threadPoolParameters.mBlockingQueue = mBlockingQueue;
        return threadPoolParameters;
    }

    /**
     * Goes through the manager by name, so once the pool has been shut down, a new one is created
     * with default parameters, not these fields.
     */
    public void execute(BasePriorityTask executeRunnable) {
        //在线程池中执行任务runnable
        threadPoolManager.execute(thradPoolName, executeRunnable);
    }
}
