/*
 * Submits 1000 test tasks to the shared pool, then shuts it down after the queue empties.
 */
package com.nornenix.wfw.frame.threads;

/**  
 * <p>Title: ThreadTest.java</p>  
 */
public class ThreadTest {
	public static void main(String[] args) {
		try {
			System.out.println("开始处理");
			int tasksize = 1000;
			ThreadPoolManager manager = ThreadPoolManager.getsInstance();
			for (int i = 0; i < tasksize; i++) {
				// The pool calls this Thread's run, which runs the wrapped task.
				Thread m = new Thread(new RunThreadTest("线程" + i));
				manager.execute(m);
			}

			manager.shutdown();
			System.out.println("结束处理");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
