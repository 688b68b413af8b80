/*
 * Runs requests on one shared pool of four threads created at class load; doAsync queues tasks
 * beyond four.
 */
package com.obtavan.gamesdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QTRequestExecutor {

	private static ExecutorService threadPool;
	private static final int THREAD_NUMBER = 4;

	static {
		threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	}

	public static void doAsync(Runnable r) {
		threadPool.execute(r);
	}

}
