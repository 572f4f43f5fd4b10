/*
 * Holds the key path that gallery rows pass to the image fetcher.
 */
package gn.com.android.theme.local;

public class GalleryItem {
	public String mKeyPath;
	
	public String getKeyPath() {
		return mKeyPath;
	}
	
}
