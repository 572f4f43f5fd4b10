/*
 * Receives a download's state code together with its progress value.
 */
package gn.com.android.theme.module;

/**
 * 下载控制的抽象接口,为回调函数
 */
public interface IDownloadCallback {
	
	public void setDownloadState(int state, int progress);
}
