/*
 * Adapts the shared NetThemeDownLoadManager singleton to IDownloadManager, mostly by forwarding
 * each call to it. Active tasks are looked up in the manager's static map of current downloads,
 * keyed by identify, and cancel, callback and state calls branch on whether that key is present.
 * The callback kept here is handed to every later addDownload, so registration affects downloads
 * started afterwards as well as the active one.
 */
package gn.com.android.theme.download;

import android.content.Context;
import android.os.Handler;

import gn.com.android.theme.module.IDownloadCallback;
import gn.com.android.theme.module.IDownloadManager;

/**
 * 
 * $ adapt download upper layer visit interface $
 * 
 */
public class NetThemeDownloader implements IDownloadManager {

	/**
	 * singleion instance
	 */
	private NetThemeDownLoadManager mDownLoadManager = NetThemeDownLoadManager.getInstance();
	/**
	 * the callback for download
	 */
	private IDownloadCallback mCallback;

	/**
	 * set the context and handler used by the download manager
	 * 
	 * @param mContext
	 *            Context for the download manager
	 * @param mHandler
	 *            Handler for the download manager
	 */
	public void setInitDownloadManager(Context mContext, Handler mHandler) {
		mDownLoadManager.setContext(mContext);
		mDownLoadManager.setHandler(mHandler);
	}

	/*
	 * @see gn.com.android.theme.module.IDownloadManager#addDownload
	 * (gn.com.android.theme.download.DownloadItemInfo)
	 */
	@Override
	public void addDownload(DownloadItemInfo mItemInfo) {
		// Passes the callback last stored by registerDownloadCallBack, which is null if none was
		// registered or after unregisterDownloadCallBack.
		mDownLoadManager.addDownload(mItemInfo, mCallback);
	}

	/*
	 * @see
	 * gn.com.android.theme.module.IDownloadManager#pauseDownload(java.lang.String
	 * )
	 */
	@Override
	public void pauseDownload(String identify) {
		mDownLoadManager.pauseDownload(identify);
	}

	/*
	 * @see
	 * gn.com.android.theme.module.IDownloadManager#resumeDownload(java.lang.
	 * String)
	 */
	@Override
	public void resumeDownload(String identify) {
		mDownLoadManager.resumeDownload(identify);
	}

	@Override
	public void cancleDownload(String identify) {
		// A task still in the current-download map is cancelled through the manager; any other
		// identify only has its database record deleted.
		if (NetThemeDownLoadManager.getmCurrentDownload().containsKey(identify)) {
			mDownLoadManager.cancleDownload(identify);
		} else {
			mDownLoadManager.deleteDownloadDatabase(identify);
		}
	}

	@Override
	public void registerDownloadCallBack(String identify, IDownloadCallback mCallback) {
		// A null identify skips the map lookup, yet the callback below is still stored for later
		// addDownload calls.
		if (identify != null && NetThemeDownLoadManager.getmCurrentDownload().containsKey(identify)) {
			NetThemeDownLoadManager.getmCurrentDownload().get(identify)
					.registerCallBack(mCallback);
		}
		this.mCallback = mCallback;
	}

	@Override
	public void unregisterDownloadCallBack(String identify) {
		// Cleared before the lookup, so later addDownload calls pass null even when no active task
		// matches identify.
		mCallback = null;
		if (NetThemeDownLoadManager.getmCurrentDownload().containsKey(identify)) {
			NetThemeDownLoadManager.getmCurrentDownload().get(identify)
					.unregisterCallBack();
		}
	}

	@Override
	public boolean isExistsDownload(String identify) {
		return NetThemeDownLoadManager.getmCurrentDownload().containsKey(identify);
	}

	@Override
	public boolean isDownloadCancle(String identify) {
		// Reports the active task's pause state; an identify with no active task gives false.
		return NetThemeDownLoadManager.getmCurrentDownload().containsKey(identify)
				? NetThemeDownLoadManager.getmCurrentDownload().get(identify)
						.isPauseDownload() : false;
	}

	@Override
	public boolean queryIsExistsDatabase(String identify) {
		return mDownLoadManager.queryDatabase(identify);
	}

	@Override
	public long downloadedFromDatabase(String identify) {
		return mDownLoadManager.downloadedFromDatabase(identify);
	}

	public String downloadedPathDatabase(String identify) {

		return mDownLoadManager.downloadedPathDatabase(identify);
	}

	public int downloadProgress(String identify) {
		return mDownLoadManager.downloadProgress(identify);
	}

}
