package gn.com.android.theme.bitmap.util;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import gn.com.android.theme.utils.DebugUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps into ImageViews off the UI thread. A bitmap is taken from the memory cache, or
 * made by the registered IBitmapProcessor with this fetcher's disk cache; the loading image shows
 * meanwhile. Each view only receives the bitmap of the last request made for it.
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	private static final int DISK_CACHE_VALUES = 1;

	/** one background thread for all fetchers; it ends when idle */
	private static final ExecutorService sExecutor;
	static {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, TAG);
						t.setDaemon(true);
						return t;
					}
				});
		executor.allowCoreThreadTimeOut(true);
		sExecutor = executor;
	}
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	protected final Object mHttpDiskCacheLock = new Object();
	protected boolean mHttpDiskCacheStarting;
	protected DiskLruCache mHttpDiskCache;

	private IBitmapProcessor mBitmapProcessor;
	private ImageCache mImageCache;
	private int mLoadingImage;
	/** the data last asked for each view that is still waiting; touched on the UI thread only */
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

	/** The decode size is the processor's own (IBitmapProcessor.setBitmapWH). */
	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/** Takes the memory cache kept for params.uniqueName and opens the disk cache in the background. */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		mImageCache = ImageCache.getInstance(fragmentManager, params);
		final File dir = params.diskCacheDir;
		final long size = params.diskCacheSize;
		mHttpDiskCacheStarting = true;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mHttpDiskCacheLock) {
					try {
						mHttpDiskCache = DiskLruCache.open(dir, DISK_CACHE_VALUES, size);
					} catch (IOException e) {
						DebugUtil.error(TAG, "disk cache " + dir + ": " + e);
					}
					mHttpDiskCacheStarting = false;
					mHttpDiskCacheLock.notifyAll();
				}
			}
		});
	}

	public void registBitmapProcessor(IBitmapProcessor bitmapProcessor) {
		mBitmapProcessor = bitmapProcessor;
	}

	public void loadImage(Object data, final ImageView imageView) {
		if (data == null) {
			return;
		}
		final String key = String.valueOf(data);
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
		if (bitmap != null) {
			mPending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (key.equals(mPending.get(imageView))) {
			return; // already on its way
		}
		mPending.put(imageView, key);
		if (mLoadingImage != 0) {
			imageView.setImageResource(mLoadingImage);
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = processBitmap(key);
				if (result != null && mImageCache != null) {
					mImageCache.addBitmapToMemCache(key, result);
				}
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// a recycled view may have been asked for other data meanwhile
						if (key.equals(mPending.get(imageView))) {
							mPending.remove(imageView);
							if (result != null) {
								imageView.setImageBitmap(result);
							}
						}
					}
				});
			}
		});
	}

	/** Runs on the background thread once the disk cache is open; null when no processor is set. */
	protected Bitmap processBitmap(Object data) {
		synchronized (mHttpDiskCacheLock) {
			while (mHttpDiskCacheStarting) {
				try {
					mHttpDiskCacheLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return mBitmapProcessor != null ? mBitmapProcessor.processBitmap(mHttpDiskCache, data) : null;
	}
}
