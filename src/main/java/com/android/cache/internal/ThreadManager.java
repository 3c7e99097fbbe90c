/*
 * Runs CacheFutureTask jobs on a thread pool whose waiting queue is ordered by each task's
 * priority code, smallest first. exec submits a job and then resizes the core pool from the queue
 * length. adjuest re-inserts a job that is still queued so its place matches its current code, and
 * clear drops waiting jobs but not running ones. All three synchronize on the executor.
 */
package com.android.cache.internal;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadManager {
	private final int minCorePoolSize;

	private final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "CacheTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Runnables that are not both CacheFutureTask compare as equal.
	 */
	private final Comparator<Runnable> comparator = new Comparator<Runnable>() {
		@Override
		public int compare(Runnable o1, Runnable o2) {
			int priority = 0;
			if (o1 instanceof CacheFutureTask
					&& o2 instanceof CacheFutureTask) {
				final CacheFutureTask t1 = (CacheFutureTask) o1;
				final CacheFutureTask t2 = (CacheFutureTask) o2;
				priority = t1.task.getPriorityCode() - t2.task.getPriorityCode();
			}
			return priority;
		}
	};
	
	private final int poolScale;

	private final ThreadPoolExecutor executor;
	private final PriorityBlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(10, comparator);

	public ThreadManager(int corePoolSize, int maximumPoolSize,
			int keepAliveTime, int poolScale) {
		minCorePoolSize = corePoolSize;
		// At least 4, so the core pool is at most a quarter of the rounded queue size, unless the
		// minimum is higher.
		this.poolScale = Math.max(4, poolScale);
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory);
	}

	void exec(CacheFutureTask task) {
		synchronized (executor) {
			executor.execute(task);
			
			int size = executor.getQueue().size();
			final int currCoreSize = executor.getCorePoolSize();
			// Smallest power of two greater than the queue size.
			int maxCoreSize = 0;
			// Example: 20 queued has bit length 5, giving 32, and with poolScale 4 the core size
			// becomes max(minimum, 8). An empty queue gives 1, so the minimum applies.
			while (size != 0) {
				size >>= 1;
				++maxCoreSize;
			}
			maxCoreSize = 1 << maxCoreSize;

			final int newCoreSize = Math.max(minCorePoolSize, maxCoreSize / poolScale);
			if (newCoreSize != currCoreSize) {
				executor.setCorePoolSize(newCoreSize);
			}
		}
	}

	void adjuest(CacheFutureTask task) {
		synchronized (executor) {
			if (executor.remove(task)) {
				executor.execute(task);
			}
		}
	}

	void clear() {
		synchronized (executor) {
			executor.getQueue().clear();
		}
	}
}
