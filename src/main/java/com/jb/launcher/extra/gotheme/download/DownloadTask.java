/*
 * Pool job for one request: it wraps the request in a DownloadWorker, stores that as the request's
 * callback and runs its onComplete on the pool thread. Any exception is printed and the job ends.
 */
package com.jb.launcher.extra.gotheme.download;

final class DownloadTask implements Runnable {
	final DownloadExecutor downloader;
	final DownloadRequest request;

	DownloadTask(DownloadExecutor downloader, DownloadRequest request) {
		this.downloader = downloader;
		this.request = request;
	}

	public final void run() {
		try {
			request.setCallback(new DownloadWorker(request));
			request.getCallback().onComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
