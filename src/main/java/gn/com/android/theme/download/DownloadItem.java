package gn.com.android.theme.download;

/**
 * 
 * $ class for get download information $
 * 
 */
public final class DownloadItem {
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
	 * task uniqe total size
	 */
	public String mTotalSize;

	/**
	 * get task internet url
	 * 
	 * @return String
	 */
	public String getmUrl() {
		return mUrl;
	}

	/**
	 * get task save local path
	 * 
	 * @return String
	 */
	public String getmPath() {
		return mPath;
	}

	/**
	 * get task uniqe identification
	 * 
	 * @return String
	 */
	public String getmIdentify() {
		return mIdentify;
	}

	/**
	 * get task uniqe total size
	 * 
	 * @return String
	 */
	public String getmTotalSize() {
		// The total size is kept and returned as a String, so callers parse it themselves; every
		// field stays null until assigned.
		return mTotalSize;
	}

}
