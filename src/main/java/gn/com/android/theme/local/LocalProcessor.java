/*
 * Builds a theme preview bitmap from a theme package: processBitmap opens the package with a
 * reflectively created AssetManager, reads each listed icon entry through readResBitmapFromGnz,
 * and stacks the decoded icons into one image with combin2Bitmap. When a DiskLruCache is given,
 * each entry is first copied into the cache by readStream and then decoded from the cached file;
 * without one it is decoded straight from the package stream. Decoding and the composite both use
 * the target size last passed to setBitmapWH.
 */
package gn.com.android.theme.local;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import gn.com.android.theme.bitmap.util.DiskLruCache;
import gn.com.android.theme.bitmap.util.IBitmapProcessor;
import gn.com.android.theme.bitmap.util.ImageCache;
import gn.com.android.theme.bitmap.util.ImageResizer;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LocalProcessor implements IBitmapProcessor{

	private static final String TAG = "LocalProcessor";
	/**
	 * Requested width and height used for sampled decoding and for the size of the layered output;
	 * they stay 0 until setBitmapWH is called.
	 */
	protected int mImagviewWidth;
	protected int mImagviewHeight;
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * Each cache entry holds a single value at index 0, used for both the write and the read.
	 */
	private static final int DISK_CACHE_INDEX = 0;
	
	@Override
	public Bitmap processBitmap(DiskLruCache cache, Object obj) {
		Bitmap bitmap = null;

		DebugUtil.debug(TAG, "processBitmap local processor");
		String path = String.valueOf(obj);
		// The value holds the theme file path followed by '#'-separated
		// icon entries, which are layered from bottom to top.
		String[] paths = path.split("#");
		// For example "/sdcard/a.gnz#icon/bg.png#icon/fg.png" splits into three parts: the package
		// path and two entry names.
		String realPath = paths[0];
		DebugUtil.debug(TAG, "processBitmap local processor" + path
				+ "path" + realPath);
		Class<?> clazz = null;
		try {
			clazz = Class.forName("android.content.res.AssetManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without the AssetManager class no entry can be read, so there is no bitmap to return.
		if (clazz == null) {
			return null;
		}
		Object assetManager=null;
		Method addAssetPath = null;
		Method assetMethod = null;
		Method closeMethod = null;
		try {
			assetManager = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Load the theme resources directly through the hidden AssetManager methods.
			addAssetPath = clazz.getMethod("addAssetPath", String.class);
			assetMethod = clazz.getMethod("openNonAsset", int.class,
					String.class);
			closeMethod = clazz.getMethod("close");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Object cookie = null;
		if (addAssetPath == null || assetManager == null) {
			return null;
		}
		try {
			// The cookie returned by addAssetPath identifies the added package, and openNonAsset
			// needs it to open entries from that package.
			cookie = addAssetPath.invoke(assetManager, realPath);
			// Get the default icon, the bottom one
			bitmap = readResBitmapFromGnz(cache, path, (Integer) cookie,
					assetManager, assetMethod, paths[1]);
			int lenth = paths.length;
			DebugUtil.debug(TAG, "ICON NUMBER:" + paths.length);
			DebugUtil.debug(TAG, "bottomBitmap is null? "+(bitmap == null) + realPath +paths[1]);
			
			// The number of parts sets the layer count: 2 parts return the single icon as is,
			// while 3, 4 or 5 parts composite 2, 3 or 4 icons.
			if(2 == lenth){
				return bitmap;
			}
			Bitmap bitmap2 = readResBitmapFromGnz(cache, path, (Integer) cookie,
					assetManager, assetMethod, paths[2]);
			DebugUtil.debug(TAG, "secondBitmap is null? "+(bitmap2 == null) + realPath +paths[2]);
			if(3 == lenth){
				return combin2Bitmap(bitmap, bitmap2);
			}
			Bitmap bitmap3 = readResBitmapFromGnz(cache, path, (Integer) cookie,
					assetManager, assetMethod, paths[3]);
			DebugUtil.debug(TAG, "thirdBitmap is null? "+(bitmap3 == null) + realPath +paths[3]);
			if(4 == lenth){
				return combin2Bitmap(bitmap, bitmap2, bitmap3);
			}
			Bitmap bitmap4 = readResBitmapFromGnz(cache, path, (Integer) cookie,
					assetManager, assetMethod, paths[4]);
			DebugUtil.debug(TAG, "fourBitmap is null? "+(bitmap4 == null) + realPath +paths[4]);
			if(5 == lenth){
				return combin2Bitmap(bitmap, bitmap2, bitmap3, bitmap4);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every return above as well, so the asset manager is always closed.
			if(closeMethod != null){
				try {
					closeMethod.invoke(assetManager);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	protected Bitmap readResBitmapFromGnz(DiskLruCache cache, String path,
			int cookie, Object assetManager, Method assetMethod, String iconUrl)
			throws IOException {
		FileDescriptor descriptor = null;
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		if (cache != null) {
			// The key joins the full request string with the entry name, so the same entry listed
			// in a different icon list gets its own cache entry; the result is hashed into the
			// disk key.
			String keyKata = path + "#" + iconUrl;
			final String key = ImageCache.hashKeyForDisk(keyKata);
			try {
				DiskLruCache.Snapshot snapShot = cache.get(key);
				// On a miss the raw entry bytes are copied into the cache, committed only if the
				// copy finished and aborted otherwise. The snapshot is then read again; if it is
				// still null, for example because edit gave no editor, nothing is decoded and null
				// is returned.
				if (snapShot == null) {
					DebugUtil.debug(TAG,
							"processBitmap, not found in http cache, downloading...");
					final DiskLruCache.Editor editor = cache.edit(key);
					if (editor != null) {
						if (readStream(assetManager, assetMethod, cookie, iconUrl,
								editor.newOutputStream(DISK_CACHE_INDEX))) {
							editor.commit();
						} else {
							editor.abort();
						}
					}
					snapShot = cache.get(key);
				}
				if (snapShot != null) {
					 fileInputStream = (FileInputStream) snapShot
							.getInputStream(DISK_CACHE_INDEX);
					 // Decoding goes through the file descriptor of the cached file rather than
					 // through the stream.
					 descriptor = fileInputStream.getFD();
				}

				if (descriptor != null) {
					bitmap = ImageResizer.decodeSampledBitmapFromDescriptor(
							descriptor, mImagviewWidth, mImagviewHeight);
					if (bitmap != null) {
						DebugUtil.debug(TAG, "readResBitmapFromGnz width="
								+ bitmap.getWidth() + "---height="
								+ bitmap.getHeight());
					}
				}
			} catch (final IOException e) {
			} catch (final IllegalStateException e) {
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			InputStream inpuStream = null;
			try {
				// With no cache the entry is opened and decoded directly from the package each
				// time.
				inpuStream = (InputStream) assetMethod.invoke(assetManager,
						cookie, iconUrl);
				DebugUtil.debug(TAG, "Decode from file");
				bitmap = ImageResizer.decodeSampledBitmapFromInputStream(
						inpuStream, mImagviewWidth, mImagviewHeight);
				if (bitmap != null) {
					DebugUtil.debug(TAG, "readResBitmapFromGnz width="
							+ bitmap.getWidth() + "---height="
							+ bitmap.getHeight());
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} finally{
				if (inpuStream != null) {
					// An IOException from this close is passed on to the caller, which
					// processBitmap catches.
					inpuStream.close();
				}
			}
			
		}
	
		return bitmap;
	}

	/**
	 * Copies one package entry into outputStream byte by byte through 8 KB buffers. It returns
	 * true only when the copy loop reaches end of stream, and false on any caught failure. Every
	 * stream is closed in finally, including the editor's stream, before the caller commits or
	 * aborts.
	 */
	protected boolean readStream(Object assetManager, Method assetMethod,
			int cookie, String iconUrl, OutputStream outputStream) {
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		InputStream inputStream = null;
		DebugUtil.error(TAG, "path - " + iconUrl
				+ (assetManager == null) + (assetMethod == null)
				+ cookie);

		try {
			inputStream = (InputStream) assetMethod.invoke(assetManager,
					cookie, iconUrl);
			in = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);

			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			return true;
		} catch (IOException e) {
			DebugUtil.error(TAG, "Error in downloadBitmap - " + e);
		} catch (IllegalArgumentException e) {
			DebugUtil.error(TAG, "invoke  fail- " + e);
		} catch (IllegalAccessException e) {
			DebugUtil.error(TAG, "invoke  fail- " + e);
		} catch (InvocationTargetException e) {
			DebugUtil.error(TAG, "invoke  fail- " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (final IOException e) {
			}
		}
		return false;
	}

	/**
	 * Drops null bitmaps and returns null if none are left. The rest are layered with the first
	 * argument at the bottom and zero insets, so every layer fills the same bounds, and the result
	 * is rendered at the requested size. For example (a, null, c) gives two layers, a under c.
	 */
	private Bitmap combin2Bitmap(Bitmap... args){
		List<Bitmap> temp = new ArrayList<Bitmap>();
		for(Bitmap bitmap:args){
			if(bitmap != null){
				temp.add(bitmap);
			}
		}
		int len = temp.size();
		if(len == 0){
			return null;
		}
		Drawable[] array = new Drawable[len];
		for (int i = 0; i < len; i++) {
			array[i] = new BitmapDrawable(temp.get(i));
		}
		LayerDrawable layerDrawable = new LayerDrawable(array);
		for (int i = 0; i < len; i++) {
			layerDrawable.setLayerInset(i, 0, 0, 0, 0);
		}
		return StaticUtils.drawableToBitmap(layerDrawable, mImagviewWidth, mImagviewHeight);
	}
	
	@Override
	public void setBitmapWH(int width, int height) {
		mImagviewWidth = width;
		mImagviewHeight = height;
	}
}
