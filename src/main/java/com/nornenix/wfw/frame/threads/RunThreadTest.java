/*
 * Runnable test task that sleeps a random 0 to 7999 milliseconds, then prints its name followed by
 * a fixed marker.
 */
package com.nornenix.wfw.frame.threads;

import java.util.Random;

/**  
 * <p>Title: RunThreadTest.java</p>  
 */
public class RunThreadTest implements Runnable {
	private String tname;
	public RunThreadTest(String name) {
		tname = name;
	}
	@Override
	public void run() {
		try {
			Random ra = new Random();
			Thread.sleep(ra.nextInt(8000));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println(tname+":"+"ssss");
	}		 
}
