/*
 * Lazily creates one shared manager whose thread pool is built on the first execute or again after
 * a shutdown. Callers submit tasks with execute, may drop queued tasks with cancel, and call
 * shutdown, which waits for the queue to drain.
 */
package com.nornenix.wfw.frame.threads;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**  
 * <p>Title: ThreadPoolManager.java</p>  
 */
public class ThreadPoolManager {

	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * With 4 processors this gives 5 core threads.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;//核心线程数 
	private static final int MAXIMUM_POOL_SIZE = 200;//最大线程池 
	private static final int KEEP_ALIVE = 5;//存活时间 
	private ThreadPoolExecutor executor;//线程池执行器

	private ThreadPoolManager() {
	}

	private static ThreadPoolManager sInstance;

	public synchronized static ThreadPoolManager getsInstance() {
		if (sInstance == null) {
			sInstance = new ThreadPoolManager();
		}
		return sInstance;
	}

	public void execute(Runnable r) {
		if (executor == null || executor.isShutdown()) {
			// Up to 20 tasks wait in the queue; once it is full and 200 threads run, AbortPolicy
			// rejects the task by throwing.
			executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
					MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(20),
					Executors.defaultThreadFactory(),
					new ThreadPoolExecutor.AbortPolicy());
		}
		// Polls once a second until the pool holds fewer than 200 threads.
		while(true){
			if(executor.getPoolSize()>=MAXIMUM_POOL_SIZE){
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
                   ex.printStackTrace();
				}
			}else{
				break;
			}
		}
		executor.execute(r);
	}

	public void cancel(Runnable r) {
		if (r != null) {
			// Only tasks still waiting in the queue are removed; running tasks go on.
			executor.getQueue().remove(r); //取消
		}
	}

	public void shutdown() throws InterruptedException {
		if (executor == null) {
			return;
		}
		while(true){
			if(executor!=null&&executor.getQueue().size()<=0){
				executor.shutdown();
				break;
			}else{
				Thread.sleep(1000);
			}
		}		
	}

}
