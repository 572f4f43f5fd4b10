/*
 * Events a download reports: start, per-request progress (which DownloadNotifier treats as a 0–1
 * fraction), finish, fail, pause and stop.
 */
package com.jb.launcher.extra.gotheme.download;

public interface DownloadListener {

	public abstract void onStart();

	public abstract void onFinish(DownloadRequest request);

	public abstract void onProgress(DownloadRequest request, float progress);

	public abstract void onPause();

	public abstract void onFail(DownloadRequest request);

	public abstract void onStop();

}
