/*
 * Holds one fixed pool of three threads, created when the class loads, that background tasks
 * share; the private constructor keeps the class from being instantiated.
 */
package com.calnovan.xinleju.framework.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {

	/**
	 * 后台任务共用的线程池
	 */
	public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private ThreadPoolManager() {
	}
}
