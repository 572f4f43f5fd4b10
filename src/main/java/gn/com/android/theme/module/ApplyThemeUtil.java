/*
 * Opens a theme package through an AssetManager created by reflection and copies entries out of
 * it. begin registers the package path and keeps the returned cookie, setWallpaper and
 * setFileToPath read entries with that cookie, and end closes the AssetManager and clears the
 * reflected handles. The hidden framework methods and a device theme manager class are found by
 * name, so each step checks its handle for null and quietly does nothing when a lookup failed.
 * Calls go begin, then reads or updateConfiguration, then end; after end, begin must run again.
 */
package gn.com.android.theme.module;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import gn.com.android.theme.utils.DebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApplyThemeUtil {

	// AssetManager 类
	private Object mAsset;
	/**
	 * Reflected AssetManager methods; null when their lookup in begin failed, and set back to null
	 * by end.
	 */
	private Method mMethodAddAssetPath;
	private Method mMethodOpenNonAsset;
	private Method mMethodClose;

	// 需要设置的AssetManager 对应的cookie值
	private int mCookie;

	// GNThemeManager 类
	private Object mGNThemeManager;
	/**
	 * Stays null when the theme manager class is absent, which makes updateConfiguration do
	 * nothing.
	 */
	private Method mMethodUpdateConfiguration;

	/**
	 * Each lookup sits in its own try block, so one failure leaves only its own fields null and
	 * later steps skip what depends on them; a missing theme manager class is swallowed without
	 * printing.
	 */
	public void begin(Context mContext, String themePath) {
		Class<?> clsAsset = null;
		try {
			// 实例化 AssetManager 对象,并获取对应方法
			clsAsset = Class.forName("android.content.res.AssetManager");
			// If the class loads but construction fails, clsAsset is set while mAsset stays null,
			// so the methods are still looked up but the cookie step below is skipped.
			mAsset = clsAsset.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (clsAsset != null) {
			try {
				// 获取 addAssetPath 方法
				mMethodAddAssetPath = clsAsset.getMethod("addAssetPath", String.class);
				// 获取 openNonAsset 方法
				mMethodOpenNonAsset = clsAsset.getMethod("openNonAsset", int.class, String.class);
				// 获取 close 方法
				mMethodClose = clsAsset.getMethod("close");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Class<?> clsManager = null;
		try {
			// 实例化 GNThemeManager 对象
			clsManager = Class.forName("gionee.theme.GNThemeManager");
			Constructor constructor = clsManager.getConstructor(Context.class);
			mGNThemeManager = constructor.newInstance(mContext);
		} catch (Exception e) {
			// ignore
		}

		if (clsManager != null) {
			try {
				// 获取 updateConfiguration 方法
				mMethodUpdateConfiguration = clsManager.getMethod("updateConfiguration", String.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// addAssetPath returns the cookie naming this package inside the AssetManager;
			// openNonAsset needs it to read from this package, and mCookie stays 0 when this step
			// is skipped.
			if (mAsset != null && mMethodAddAssetPath != null) {
				// 调用 addAssetPath 方法,获取主题资源对应的cookie
				mCookie = (int) mMethodAddAssetPath.invoke(mAsset, themePath );
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * wallpaperPath names an entry inside the package opened by begin, not a file on disk; without
	 * a successful begin nothing is set.
	 */
	public void setWallpaper(Context mContext, String wallpaperPath) {

		InputStream inputStream = null;
		WallpaperManager wallManager = WallpaperManager.getInstance(mContext);
		try {
			if (mMethodOpenNonAsset != null && mAsset != null) {
				// The stream is closed in the finally block whether or not setStream succeeds.
				inputStream = (InputStream) mMethodOpenNonAsset.invoke(mAsset, mCookie, wallpaperPath);
				wallManager.setStream(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Needs only the theme manager lookup from begin; it passes the current time in milliseconds
	 * as a decimal string, so calls made in different milliseconds hand over different values.
	 */
	public void updateConfiguration() {
		if (mGNThemeManager != null && mMethodUpdateConfiguration != null) {
			DebugUtil.debug("themetag", "path updateConfiguration");
			String identify = "" + System.currentTimeMillis();
			try {
				mMethodUpdateConfiguration.invoke(mGNThemeManager,  identify);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mCookie is not reset, so begin must run again before any further read.
	 */
	public void end() {
		try {
			// 释放资源
			if (mMethodClose != null && mAsset != null) {
				// The fields are cleared only after close returns; if close throws, the handles
				// are kept and the catch only prints.
				mMethodClose.invoke(mAsset);
			}
			mMethodAddAssetPath = null;
			mMethodOpenNonAsset = null;
			mMethodUpdateConfiguration = null;
			mMethodClose = null;
			mAsset = null;
			mGNThemeManager = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites any earlier value under the key identify in the private preferences file; commit
	 * writes synchronously.
	 */
	public void wrietCurrentPreference(Context mContext, String mIdentify) {
		SharedPreferences mPreferences = mContext.getSharedPreferences("gn.com.android.theme_manager", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString("identify", mIdentify);
		mEditor.commit();
	}

	/**
	 * Returns quietly when begin did not open a package or the entry cannot be opened.
	 */
	public void setFileToPath(Context mContext, String fileName,String tofilePath) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			if (mMethodOpenNonAsset != null && mAsset != null) {
				inputStream = (InputStream) mMethodOpenNonAsset.invoke(mAsset, mCookie, fileName);
			}
			if (inputStream == null) {
				return;
			}
			// The parent directory is everything before the last slash, e.g. /data/theme/a.png
			// gives /data/theme; tofilePath must contain a slash, or substring throws
			// StringIndexOutOfBoundsException, which no catch here handles.
			String name = tofilePath.substring(0,tofilePath.lastIndexOf("/"));
			File f = new File(name);
			if(!f.exists()){
				f.mkdirs();
				// Passing false applies the permission to all users, not just the owner;
				// directories also get execute so others can enter them.
				f.setReadable(true, false);
				f.setWritable(true, false);
				f.setExecutable(true, false);
			}
			
			File file = new File(tofilePath);
			if(!file.exists()){
				// An existing file keeps its permissions and is truncated by the FileOutputStream
				// below.
				file.createNewFile();
				file.setReadable(true, false);
				file.setWritable(true, false);
			}
			fileOutputStream = new FileOutputStream(file);
			
			byte[] bt = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1, writing only the len bytes
			// actually read.
			while ((len = inputStream.read(bt, 0, 4096)) != -1) {
				fileOutputStream.write(bt, 0, len);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) {
					// The output is flushed and closed before the input; an IOException here skips
					// closing the input.
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * path must be a decimal integer string, e.g. "1" is stored as 1 under the key type; a
	 * non-numeric value or a rejected write returns false after printing the exception.
	 */
	public boolean setSystemSettings(Context context, String type, String path){
		boolean result = false;
		try {
			result = Settings.System.putInt(context.getContentResolver(), type, Integer.valueOf(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
