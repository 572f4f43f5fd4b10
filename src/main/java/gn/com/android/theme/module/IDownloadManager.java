/*
 * Download operations keyed by an identify string: an item is added from a DownloadItemInfo, and
 * later control, callback registration and status queries all name the download by that string.
 */
package gn.com.android.theme.module;

import gn.com.android.theme.download.DownloadItemInfo;

/**
 * 下载管理接口,只负责功能
 * 
 */
public interface IDownloadManager {
	
	public void addDownload(DownloadItemInfo itemInfo);

	public void registerDownloadCallBack(String identify, IDownloadCallback callback);

	public void unregisterDownloadCallBack(String identify);

	public void resumeDownload(String identify);

	public void pauseDownload(String identify);

	public void cancleDownload(String identify);
	
	public boolean isExistsDownload(String identify);
	
	public boolean isDownloadCancle(String identify);
	
	public long downloadedFromDatabase(String identify);
	
	public boolean queryIsExistsDatabase(String identify);
}
