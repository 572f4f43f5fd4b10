/*
 * Acts as the IDownloadManager that screens use, forwarding each call to one of two downloaders
 * chosen by mConfigDownload: a new NetThemeDownloader when it is true, otherwise the shared
 * NetThemeDownloaderSystem singleton. initDownloadFactory must run first, because every other
 * method uses mDownloadManager and the callback and handler it stores. addDownload reuses that
 * stored callback and handler to attach progress reporting to each new item. On the system path
 * several queries are not forwarded and return fixed defaults instead.
 */
package gn.com.android.theme.net;

import android.content.Context;
import android.os.Handler;

import gn.com.android.theme.download.DownloadItemInfo;
import gn.com.android.theme.download.NetThemeDownLoadManager;
import gn.com.android.theme.download.NetThemeDownloader;
import gn.com.android.theme.download.NetThemeDownloaderSystem;
import gn.com.android.theme.module.IDownloadCallback;
import gn.com.android.theme.module.IDownloadManager;
import gn.com.android.theme.utils.DebugUtil;

public class NetThemeDownloadFactory implements IDownloadManager {

	private IDownloadManager mDownloadManager;
	private IDownloadCallback mCallback;
	private Handler mHandler;
	/**
	 * Starts false and nothing in this class sets it, so every branch takes the
	 * NetThemeDownloaderSystem path.
	 */
	private boolean mConfigDownload = false;

	/**
	 * Keeps the callback and handler for later addDownload calls. A callback is attached only when
	 * a download for mIdentify is already running, so a screen reopened during a download keeps
	 * getting its progress.
	 */
	public void initDownloadFactory(Context mContext,
			IDownloadCallback mCallback, Handler mHandler, String mIdentify) {
		DebugUtil.debug("ThemeDebug", "initDownloadFactory" + mIdentify);
		this.mCallback = mCallback;
		this.mHandler = mHandler;
		if (mConfigDownload) {
			mDownloadManager = new NetThemeDownloader();
			((NetThemeDownloader) mDownloadManager).setInitDownloadManager(
					mContext, mHandler);
			// The custom downloader finds running downloads in the map returned by
			// NetThemeDownLoadManager.getmCurrentDownload(), keyed by identify.
			boolean exists = NetThemeDownLoadManager.getmCurrentDownload()
					.containsKey(mIdentify);
			if (exists) {
				((NetThemeDownloader) mDownloadManager)
						.registerDownloadCallBack(mIdentify, mCallback);
			}
		} else {
			// The system downloader is a singleton, so setContext replaces the context that any
			// other factory gave it.
			mDownloadManager = NetThemeDownloaderSystem.getInstance();
			((NetThemeDownloaderSystem) mDownloadManager).setContext(mContext);
			// On this path the change observer is registered for mIdentify whether or not a
			// download exists; only the callback depends on the check.
			boolean exists = isExistsDownload(mIdentify);
			if (exists) {
				((NetThemeDownloaderSystem) mDownloadManager)
						.registerDownloadCallBack(mIdentify, mCallback);
			}
			((NetThemeDownloaderSystem) mDownloadManager)
					.registerDownloadChangeObserver(mHandler, mIdentify);
		}
	}

	@Override
	public void addDownload(DownloadItemInfo mItemInfo) {
		// The order differs by path: the custom downloader gets the callback with a null identify
		// before the item is added, while the system one gets the callback and observer under the
		// item's identify after it is added.
		if (mConfigDownload) {
			((NetThemeDownloader) mDownloadManager)
					.registerDownloadCallBack(null, mCallback);
			mDownloadManager.addDownload(mItemInfo);
		} else {
			mDownloadManager.addDownload(mItemInfo);
			((NetThemeDownloaderSystem) mDownloadManager)
					.registerDownloadCallBack(mItemInfo.mIdentify, mCallback);
			((NetThemeDownloaderSystem) mDownloadManager)
					.registerDownloadChangeObserver(mHandler, mItemInfo.mIdentify);
		}
	}

	@Override
	public void pauseDownload(String identify) {
		mDownloadManager.pauseDownload(identify);

	}

	@Override
	public void resumeDownload(String identify) {
		// Resume is only forwarded to the custom downloader; on the system path this call does
		// nothing.
		if (mConfigDownload) {
			mDownloadManager.resumeDownload(identify);
		}
	}

	@Override
	public void cancleDownload(String identify) {
		mDownloadManager.cancleDownload(identify);
	}

	@Override
	public void registerDownloadCallBack(String identify,
			IDownloadCallback mCallback) {
		// Only replaces the stored callback and ignores identify; the delegate is not told, so the
		// new callback takes effect at the next addDownload.
		this.mCallback = mCallback;

	}

	@Override
	public void unregisterDownloadCallBack(String identify) {
		// Clears the local callback first so later addDownload calls register none, then detaches
		// the delegate's callback for identify.
		mCallback = null;
		mDownloadManager.unregisterDownloadCallBack(identify);

	}

	@Override
	public boolean isExistsDownload(String identify) {
		return mDownloadManager.isExistsDownload(identify);
	}

	@Override
	public boolean isDownloadCancle(String identify) {
		// The system path has no cancel record here, so it always answers false.
		if (mConfigDownload) {
			return ((NetThemeDownloader) mDownloadManager)
					.isDownloadCancle(identify);
		} else {
			return false;
		}
	}

	@Override
	public boolean queryIsExistsDatabase(String identify) {
		if (mConfigDownload) {
			return ((NetThemeDownloader) mDownloadManager)
					.queryIsExistsDatabase(identify);
		} else {
			return false;
		}
	}

	@Override
	public long downloadedFromDatabase(String identify) {
		// Returns 0 bytes on the system path; the value is passed through from the custom
		// downloader otherwise.
		if (mConfigDownload) {
			return ((NetThemeDownloader) mDownloadManager)
					.downloadedFromDatabase(identify);
		} else {
			return 0;
		}
	}

	public String downloadedPathDatabase(String identify) {
		if (mConfigDownload) {
			return ((NetThemeDownloader) mDownloadManager)
					.downloadedPathDatabase(identify);
		} else {
			// On the system path the caller gets an empty path, never null.
			return "";
		}
	}

	public int downloadProgress(String identify) {
		if (mConfigDownload) {
			return ((NetThemeDownloader) mDownloadManager)
					.downloadProgress(identify);
		} else {
			return 0;
		}
	}



}
