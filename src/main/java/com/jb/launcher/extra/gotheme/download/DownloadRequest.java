/*
 * One download: source url, target filePath, a startPos offset that starts at 0, and the listener
 * that receives its events. DownloadTask attaches a CompletionCallback and invokes it.
 */
package com.jb.launcher.extra.gotheme.download;

public final class DownloadRequest {
	
	public String url;
	
	public String filePath;
	
	public long startPos;
	
	public DownloadListener listener;
	
	private CompletionCallback callback;
	
	public DownloadRequest(String url, String filePath, DownloadListener listener) {
		this.url = url;
		this.filePath = filePath;
		this.startPos = 0;
		this.listener = listener;
	}
	
	public final CompletionCallback getCallback() {
		return callback;
	}
	
	public final void setCallback(CompletionCallback callback) {
		this.callback = callback;
	}

	@Override
	public final String toString() {
		return String.format("[DownloadRequest]<url:%s><filePath:%s><startPos:%d>", url, filePath, startPos);
	}
	
}
