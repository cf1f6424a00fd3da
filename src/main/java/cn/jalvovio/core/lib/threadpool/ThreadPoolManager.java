/*
 * Keeps process-wide registries of named executors: plain ThreadPoolExecutor instances in
 * threadPoolMap, scheduled executors in a separate map, and DefaultThreadPool entities in a third.
 * Callers create a pool once under a name with newThreadPool or addThreadPool, then submit work by
 * name with execute, which also builds a pool on first use. The first pool registered under a name
 * wins, and later registrations get that pool back. Scheduled pools are never created implicitly,
 * so newScheduledThreadPool must run before schedule and its variants. Shutting a pool down also
 * removes its name, so a later call under that name starts a fresh pool.
 */
package cn.jalvovio.core.lib.threadpool;

import android.text.TextUtils;

import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;
import cn.jalvovio.core.lib.threadpool.entity.DefaultThreadPool;
import cn.jalvovio.core.lib.threadpool.entity.DownloadThreadPool;
import cn.jalvovio.core.lib.threadpool.entity.NetThreadPool;
import cn.jalvovio.core.lib.threadpool.entity.UploadThreadPool;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	/**
	 * Lazily created singleton returned by getInstance; DefaultThreadPool constructors reach the
	 * manager through it.
	 */
	private static ThreadPoolManager threadPoolManager;

	/**
	 * Cache for getThreadPoolEntity; entries are never removed, not even by shutdownAll.
	 */
	private HashMap<String, DefaultThreadPool> threadPoolHashMap = new HashMap<>();

	/**
	 * Named general-purpose executors; a name keeps its executor until shutdown, shutdownNow or
	 * shutdownAll removes it.
	 */
	private HashMap<String, ThreadPoolExecutor> threadPoolMap;
	private HashMap<String, ScheduledThreadPoolExecutor> scheduledThreadPoolExecutorHashMap;

	private ThreadPoolManager() {
		threadPoolMap = new HashMap<String, ThreadPoolExecutor>();
		scheduledThreadPoolExecutorHashMap = new HashMap<String, ScheduledThreadPoolExecutor>();
	}

	public static ThreadPoolManager getInstance() {
		// Creates the instance on the first call; every later call returns that same object.
		if (threadPoolManager == null) {
			threadPoolManager = new ThreadPoolManager();
		}
		return threadPoolManager;
	}

	/**
	 * 新建线程池
	 *
	 * @param threadPoolParameters threadpooolName 线程池name CORE_POOL_SIZE :核心线程数量
	 *                             MAXIMUM_POOL_SIZE : 最大工作线程数量 WORK_SIZE : 工作队列容量 UNIT :
	 *                             超时时间单位 mBlockingQueue : 工作队列 POLICY : 丢弃策略
	 */
	public int newThreadPool(ThreadPoolParameters threadPoolParameters) {
		// Return codes: -1 for missing parameters, 0 when the name is already registered (nothing
		// built, the existing pool kept), 1 after building and registering a new pool.
		if (threadPoolParameters == null) {
			return -1;
		}
		if (hasThreadPool(threadPoolParameters.name)) {
			return 0;
		}
		ThreadPoolExecutor threadPool;
		// POLICY selects the rejection handler: 0 uses the caller's handler, which
		// ThreadPoolExecutor refuses with NullPointerException if it is null; 1 to 4 pick the JDK
		// abort, caller-runs, discard and discard-oldest policies; any other value leaves the
		// executor's default abort handler. Keep-alive is passed in seconds in every branch.
		if (threadPoolParameters.POLICY == 0) {
			threadPool = new ThreadPoolExecutor(threadPoolParameters.CORE_POOL_SIZE,
					threadPoolParameters.MAXIMUM_POOL_SIZE, threadPoolParameters.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
					threadPoolParameters.mBlockingQueue, threadPoolParameters.handler);
		} else if (threadPoolParameters.POLICY == 1) {
			threadPool = new ThreadPoolExecutor(threadPoolParameters.CORE_POOL_SIZE,
					threadPoolParameters.MAXIMUM_POOL_SIZE, threadPoolParameters.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
					threadPoolParameters.mBlockingQueue, new ThreadPoolExecutor.AbortPolicy());
		} else if (threadPoolParameters.POLICY == 2) {
			threadPool = new ThreadPoolExecutor(threadPoolParameters.CORE_POOL_SIZE,
					threadPoolParameters.MAXIMUM_POOL_SIZE, threadPoolParameters.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
					threadPoolParameters.mBlockingQueue, new ThreadPoolExecutor.CallerRunsPolicy());
		} else if (threadPoolParameters.POLICY == 3) {
			threadPool = new ThreadPoolExecutor(threadPoolParameters.CORE_POOL_SIZE,
					threadPoolParameters.MAXIMUM_POOL_SIZE, threadPoolParameters.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
					threadPoolParameters.mBlockingQueue, new ThreadPoolExecutor.DiscardPolicy());
		} else if (threadPoolParameters.POLICY == 4) {
			threadPool = new ThreadPoolExecutor(threadPoolParameters.CORE_POOL_SIZE,
					threadPoolParameters.MAXIMUM_POOL_SIZE, threadPoolParameters.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
					threadPoolParameters.mBlockingQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
		} else {
			threadPool = new ThreadPoolExecutor(threadPoolParameters.CORE_POOL_SIZE,
					threadPoolParameters.MAXIMUM_POOL_SIZE, threadPoolParameters.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
					threadPoolParameters.mBlockingQueue);
		}
		// Registration goes through addThreadPool, so an empty name still yields 1 here although
		// nothing is stored.
		addThreadPool(threadPoolParameters.name, threadPool);
		return 1;

	}

	/**
	 * 自定义线程池
	 *
	 * @param name
	 * @param threadPool
	 * @return
	 */
	public ThreadPoolExecutor addThreadPool(String name, ThreadPoolExecutor threadPool) {
		// An empty or null name, or a null pool, gives null and stores nothing.
		if (TextUtils.isEmpty(name) || threadPool == null) {
			return null;
		}
		// First registration wins: when the name exists, the passed pool is not stored and the
		// registered one is returned instead, so callers should use the return value.
		if (!hasThreadPool(name)) {
			threadPoolMap.put(name, threadPool);
		} else {
			threadPool = threadPoolMap.get(name);
		}
		return threadPool;
	}

	/**
	 * 获取线程池
	 *
	 * @param name
	 * @return
	 */
	public ThreadPoolExecutor getThreadPool(String name) {
		// Missing pools are built from the parameter defaults for the name; newThreadPool stores
		// nothing for an empty name, so the lookup below returns null in that case.
		if (TextUtils.isEmpty(name)|| !hasThreadPool(name)) {
			newThreadPool(new ThreadPoolParameters(name));
		}
		return threadPoolMap.get(name);
	}

	/**
	 * 是否存在该线程池
	 *
	 * @param name
	 * @return
	 */
	public boolean hasThreadPool(String name) {
		return threadPoolMap.containsKey(name);
	}

	/**
	 * 在指定名称的线程池中添加任务，线程池不存在时新建
	 *
	 * @param run
	 */
	public boolean execute(String name, Runnable run) {
		// Returns false only for an empty or null name; true means the task was handed to an
		// executor, whose rejection handler decides what happens if it cannot accept it.
		if (!TextUtils.isEmpty(name)) {
			if (threadPoolMap.containsKey(name)) {
				threadPoolMap.get(name).execute(run);
			} else {
				// An unknown name gets a BaseThreadPoolExecutor built from default parameters and
				// registered at once, so later calls reuse it; custom settings apply only if
				// newThreadPool ran first.
				BaseThreadPoolExecutor executor = new BaseThreadPoolExecutor(new ThreadPoolParameters(name));
				threadPoolMap.put(name, executor);
				executor.execute(run);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Orderly stop: shutdown lets queued tasks finish but accepts no new ones, and removing the
	 * name lets execute create a new pool under it.
	 */
	public void shutdown(String name) {
		if (!TextUtils.isEmpty(name)) {
			if (threadPoolMap.containsKey(name)) {
				threadPoolMap.get(name).shutdown();
				threadPoolMap.remove(name);
			}

		}
	}

	/**
	 * Like shutdown, but shutdownNow interrupts running tasks and drops those still queued.
	 */
	public void shutdownNow(String name) {
		if (!TextUtils.isEmpty(name)) {
			if (threadPoolMap.containsKey(name)) {
				threadPoolMap.get(name).shutdownNow();
				threadPoolMap.remove(name);
			}
		}
	}

	/**
	 * 新建定时任务线程池
	 *
	 * @param name
	 * @param corePoolSize 线程池大小
	 * @return
	 */
	public ScheduledThreadPoolExecutor newScheduledThreadPool(String name, int corePoolSize) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		ScheduledThreadPoolExecutor scheduledThreadPool;
		// When the name is already registered, the existing pool is returned and corePoolSize is
		// ignored; the cast holds because Executors.newScheduledThreadPool returns a
		// ScheduledThreadPoolExecutor.
		if (!hasScheduledThreadPool(name)) {
			scheduledThreadPool = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(corePoolSize);
			addScheduledThreadPool(name, scheduledThreadPool);
		} else {
			scheduledThreadPool = scheduledThreadPoolExecutorHashMap.get(name);
		}
		return scheduledThreadPool;
	}

	public ThreadPoolExecutor addScheduledThreadPool(String name, ScheduledThreadPoolExecutor scheduledThreadPool) {
		if (TextUtils.isEmpty(name) || scheduledThreadPool == null) {
			return null;
		}
		// Same first-wins rule as addThreadPool: an existing entry is returned and the passed
		// executor is left unregistered.
		if (!hasScheduledThreadPool(name)) {
			scheduledThreadPoolExecutorHashMap.put(name, scheduledThreadPool);
		} else {
			scheduledThreadPool = scheduledThreadPoolExecutorHashMap.get(name);
		}
		return scheduledThreadPool;
	}

	/**
	 * 获取scheduledThreadPool线程池
	 *
	 * @param name
	 * @return
	 */
	public ThreadPoolExecutor getScheduledThreadPool(String name) {
		// Gives null for an empty or unregistered name; the cast widens to ThreadPoolExecutor,
		// which ScheduledThreadPoolExecutor extends.
		ThreadPoolExecutor scheduledThreadPool = null;
		if (!TextUtils.isEmpty(name) && hasScheduledThreadPool(name)) {
			scheduledThreadPool = (ThreadPoolExecutor) scheduledThreadPoolExecutorHashMap.get(name);
		}
		return scheduledThreadPool;
	}

	/**
	 * 是否存在该线程池
	 *
	 * @param name
	 * @return
	 */
	public boolean hasScheduledThreadPool(String name) {
		return scheduledThreadPoolExecutorHashMap.containsKey(name);
	}

	/**
	 * 添加一个任务,并在时间后执行
	 *
	 * @return 返回取消类 可以取消执行
	 */
	public ScheduledFuture schedule(String name, Runnable run, long delayTime, TimeUnit timeUnit) {
		// Returns null instead of creating a pool, so newScheduledThreadPool or
		// addScheduledThreadPool must run first; the returned ScheduledFuture can cancel the task.
		if (TextUtils.isEmpty(name) || !hasScheduledThreadPool(name)) {
			return null;
		}
		return scheduledThreadPoolExecutorHashMap.get(name).schedule(run, delayTime, timeUnit);
	}

	/**
	 * 开启一个定时任务
	 *
	 * @return 返回取消类 可以取消执行
	 */
	public ScheduledFuture scheduleAtFixedRate(String name, Runnable run, long initialDelay, long period,
			TimeUnit timeUnit) {
		if (TextUtils.isEmpty(name) || !hasScheduledThreadPool(name)) {
			return null;
		}
		// Fixed rate counts periods from start times: with initialDelay 0 and period 5 seconds,
		// runs start at 0, 5 and 10 seconds, and a run longer than 5 seconds delays the next one
		// rather than overlapping it.
		return scheduledThreadPoolExecutorHashMap.get(name).scheduleAtFixedRate(run, initialDelay, period, timeUnit);

	}

	/**
	 * 开启一个定时任务，每次执行结束后间隔固定时间再执行
	 *
	 * @return 返回取消类 可以取消执行
	 */
	public ScheduledFuture scheduleWithFixedDelay(String name, Runnable run, long initialDelay, long period,
			TimeUnit timeUnit) {
		if (TextUtils.isEmpty(name) || !hasScheduledThreadPool(name)) {
			return null;
		}
		// Fixed delay counts from the end of each run: with period 5 seconds and a 2-second task,
		// each run starts 7 seconds after the previous one started.
		return scheduledThreadPoolExecutorHashMap.get(name).scheduleWithFixedDelay(run, initialDelay, period, timeUnit);
	}

	public void shutdownScheduledThreadPool(String name) {
		if (!TextUtils.isEmpty(name)) {
			if (scheduledThreadPoolExecutorHashMap.containsKey(name)) {
				// With default executor settings, shutdown still runs already delayed one-shot
				// tasks but cancels periodic ones.
				scheduledThreadPoolExecutorHashMap.get(name).shutdown();
				scheduledThreadPoolExecutorHashMap.remove(name);
			}
		}
	}

	public void shutdownNowScheduledThreadPool(String name) {
		if (!TextUtils.isEmpty(name)) {
			if (scheduledThreadPoolExecutorHashMap.containsKey(name)) {
				// shutdownNow cancels every pending delayed and periodic task and interrupts
				// running ones.
				scheduledThreadPoolExecutorHashMap.get(name).shutdownNow();
				scheduledThreadPoolExecutorHashMap.remove(name);
			}
		}
	}

	/**
	 * 结束所有的线程池
	 */
	public void shutdownAll() {
		// Uses shutdown, so queued tasks still finish. The maps are cleared after the loops
		// because removing entries during keySet iteration would throw
		// ConcurrentModificationException. Entities in threadPoolHashMap stay cached, and a later
		// submit through one of them goes through execute, which then builds a pool from default
		// parameters.
		for (String name : threadPoolMap.keySet()) {
			threadPoolMap.get(name).shutdown();
		}
		threadPoolMap.clear();
		for (String name : scheduledThreadPoolExecutorHashMap.keySet()) {
			scheduledThreadPoolExecutorHashMap.get(name).shutdown();
		}
		scheduledThreadPoolExecutorHashMap.clear();
	}

	/**
	 * 获取线程池实体，不存在时按名称新建
	 */
	public DefaultThreadPool getThreadPoolEntity(String name) {
		// A key present with a null value counts as missing. The four known names map to their
		// entity types, and any other name gets a DefaultThreadPool under that name. Building an
		// entity also registers its executor through the DefaultThreadPool constructor.
		if (!threadPoolHashMap.containsKey(name) || threadPoolHashMap.get(name) == null) {
			DefaultThreadPool threadPoolEntity;
			if (DefaultThreadPool.THREAD_POOL_NAME.equals(name)) {
				threadPoolEntity = new DefaultThreadPool();
			} else if ("NET_THREAD_POOL".equals(name)) {
				threadPoolEntity = new NetThreadPool();
			} else if ("DOWNLOAD_THREAD_POOL".equals(name)) {
				threadPoolEntity = new DownloadThreadPool();
			} else if ("UPLOAD_THREAD_POOL".equals(name)) {
				threadPoolEntity = new UploadThreadPool();
			} else {
				threadPoolEntity = new DefaultThreadPool(name);
			}
			threadPoolHashMap.put(name, threadPoolEntity);
		}
		return threadPoolHashMap.get(name);
	}

}
