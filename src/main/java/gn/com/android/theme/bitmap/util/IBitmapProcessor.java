package gn.com.android.theme.bitmap.util;

import android.graphics.Bitmap;

/**
 * use for load bitmap, with the help of a {@link DiskLruCache}
 * 
 */
public interface IBitmapProcessor {
	/* set bitmap width and height */
	void setBitmapWH(int w, int h);

	/**
	 * return Bitmap for the given params
	 * 
	 * @param cache
	 *            disk cache
	 * @param params
	 *            bitmap source
	 * @return Bitmap
	 */
	Bitmap processBitmap(DiskLruCache cache, Object params);
}
