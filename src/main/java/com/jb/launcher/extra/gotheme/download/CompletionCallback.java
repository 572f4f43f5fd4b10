/*
 * Single-method hook on a download request; DownloadTask calls onComplete on a pool thread.
 */
package com.jb.launcher.extra.gotheme.download;

public interface CompletionCallback {
	
	public abstract void onComplete();

}
