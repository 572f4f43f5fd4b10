/*
 * Runs download requests on a fixed pool of two threads, so at most two run at once and the rest
 * wait in the pool's queue. enqueue ignores null requests and rebuilds the pool if it was shut
 * down.
 */
package com.jb.launcher.extra.gotheme.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载器， 支持多线程
 *
 */
public final class DownloadExecutor {
	private ExecutorService executor;

	public DownloadExecutor() {
		executor = Executors.newFixedThreadPool(2);
	}
	
	public final void enqueue(DownloadRequest request) {
        if (request == null) {
        	return;
        }
        
        if (executor == null || executor.isShutdown()) {
        	executor = Executors.newFixedThreadPool(2);
        }
        executor.submit(new DownloadTask(this, request));
	}
}
