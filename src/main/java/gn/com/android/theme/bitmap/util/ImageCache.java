package gn.com.android.theme.bitmap.util;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Memory cache of finished bitmaps. One instance per unique name is kept in a retained fragment,
 * so it outlives the recreation of its activity.
 */
public class ImageCache {
	private static final String TAG = "ImageCache.";

	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// in kilobytes, like memCacheSize
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/** The cache kept for params.uniqueName in fragmentManager, made on first use. */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		String tag = TAG + params.uniqueName;
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		if (fragment.mCache == null) {
			fragment.mCache = new ImageCache(params);
		}
		return fragment.mCache;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	/** An MD5 hex digest, usable as a file name. */
	public static String hashKeyForDisk(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}

	public static class ImageCacheParams {
		public final String uniqueName;
		/** the fetcher's disk cache folder: the unique name under the app's cache folder */
		public final File diskCacheDir;
		public int memCacheSize = 2 * 1024; // kilobytes
		public long diskCacheSize = 10 * 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Sets the memory cache to this fraction of the app's memory class. */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			memCacheSize = Math.round(percent * memoryClass * 1024);
		}
	}

	/** Holds a cache across activity recreation. */
	public static class RetainFragment extends Fragment {
		ImageCache mCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
