/*
 * Lets an adapter take an ImageFetcher for row images and later release it.
 */
package gn.com.android.theme.local;

import gn.com.android.theme.bitmap.util.ImageFetcher;

public interface IBindFetcher {
	
	public void bindImageFetcher(ImageFetcher imageFetcher);
	
	public void unBindImageFetcher();

}
