package gn.com.android.theme.download;

/**
 * 
 * $ download item info $
 * 
 */
public class DownloadItemInfo {
	/**
	 * task uniqe identification
	 */
	public String mIdentify;
	/**
	 * task internet url
	 */
	public String mUrl;
	/**
	 * task save local path
	 */
	public String mPath;
	/**
	 * task preview url
	 */
	public String mPreurl;
	/**
	 * task name
	 */
	public String mTitle;
	/**
	 * task uniqe total length
	 */
	public long mPartlen;

}
