/*
 * Helpers for theme storage and metadata: picking a mounted external volume with enough free
 * space, pointing the shared theme folder at it, deleting leftover .gnz packages, reading and
 * writing string preferences, choosing a display-density scheme, and reading a theme package's
 * names, identity and lock style. selectSDPath relies on hasAvailable and rewrites
 * StaticUtils.CURRENT_SDCARD_THEME_PATH, which is static state shared with the rest of the app.
 * readZipToItem opens a package through a reflected AssetManager, loads two property files from
 * it, and passes the escaped names through unicodeToString. All methods are static and keep no
 * state of their own.
 */
package gn.com.android.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.widget.Toast;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.local.LocalApplyOperator;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.ThemeModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticFunctionUtil {

	/*
	 * 遍历主题包temp SD卡下为GNZ的删除
	 */
	public static void deleteTempFiles(File f, boolean islocalTheme, Context mContext) {
		// Walks the tree depth-first: files are tested and directories are recursed into, while a
		// path that does not exist does nothing.
		if (f.exists()) {
			if (f.isFile()) {
				String fileName = f.getName();
				// The suffix is everything after the first dot, so "x.gnz" matches but "a.b.gnz"
				// gives "b.gnz" and is kept.
				int i = fileName.indexOf(".");
				if (i != -1) {
					String strHouZhui = fileName.substring(i + 1);
					if ("gnz".equals(strHouZhui)) {
						// For local themes every match is deleted; otherwise a file survives when
						// its name appears in the system setting keyed by
						// LocalApplyOperator.mThemePackageName, and nothing is deleted without a
						// context.
						if (islocalTheme) {
							f.delete();
						} else {
							if (mContext != null) {
								if (!Settings.System.getString(mContext.getContentResolver(),
										LocalApplyOperator.mThemePackageName).contains(fileName)) {
									f.delete();
								}
							}
						}
					}
				}
			} else {
				// listFiles returns null for a directory that cannot be read, hence the check
				// before looping.
				File[] list = f.listFiles();
				if (list != null) {
					for (File child : list) {
						deleteTempFiles(child, islocalTheme, mContext);
					}
				}
			}
		}
	}

	/**
	 * 判断SD卡是否存在或者是否已经卸载
	 * 
	 * @param mContext
	 *            当前的上下文
	 * @param mSdPath
	 *            判断SD卡的路径
	 */
	public static boolean checkSDCardMount(Context mContext, String mSdPath) {
		// Only the exact MEDIA_MOUNTED state counts, so read-only or removed volumes give false.
		StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		String state = sm.getVolumeState(mSdPath);
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * 判断SD卡是否存在或者是否已经卸载
	 * 
	 * @param mContext
	 *            当前的上下文
	 * @return true-SD卡已挂载<br>
	 *         false-SD卡未挂载<br>
	 */

	public static boolean checkSDCardMount(Context mContext) {
		// sdcard1 is asked first, but either mounted volume is enough for true.
		return checkSDCardMount(mContext, StaticUtils.STORAGE1) || checkSDCardMount(mContext, StaticUtils.STORAGE0);
	}

	/**
	 * 根据当前的上下文，判断sd卡是否存在并且可以用，如果可用则返回当前sdcard的路径
	 * 
	 * @param mContext
	 *            当前的上下文
	 * @return 如果sd卡可以用，则返回相应的路径
	 * 
	 */
	public static String hasAvailable(Context mContext) {
		// 至少需要20MB可用空间
		return hasAvailable(mContext, 20971520L);
	}

	/**
	 * Returns the root of the first volume, sdcard0 before sdcard1, that is mounted and has
	 * strictly more than avaliable bytes free, or null when neither does. Free space is available
	 * blocks times block size in long arithmetic; for example 5120 blocks of 4096 bytes is exactly
	 * 20971520, which is not more than the default and so fails.
	 */
	public static String hasAvailable(Context mContext, long avaliable) {
		StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		String stateSD = sm.getVolumeState(StaticUtils.STORAGE0);
		if (Environment.MEDIA_MOUNTED.equals(stateSD)) {
			// The state is read for STORAGE0 but space is measured on SD, the same volume with a
			// trailing slash, which is also the value returned.
			StatFs fs = new StatFs(StaticUtils.SD);
			long blockSE = fs.getAvailableBlocks();
			long szSE = fs.getBlockSize();
			if ((blockSE * szSE) > avaliable) {
				// The megabyte figure is only written to the debug log.
				long avia = blockSE * szSE / 1024 / 1024;
				DebugUtil.debug("themedev", "hasAvailable SD0-----" + avia);
				return StaticUtils.SD;
			}
		}
		String stateSD1 = sm.getVolumeState(StaticUtils.STORAGE1);
		if (Environment.MEDIA_MOUNTED.equals(stateSD1)) {
			StatFs fs = new StatFs(StaticUtils.SD1);
			long blockSE = fs.getAvailableBlocks();
			long szSE = fs.getBlockSize();
			if ((blockSE * szSE) > avaliable) {
				DebugUtil.debug("themedev", "hasAvailable SD1-----" + "file path=");
				return StaticUtils.SD1;
			}
		}
		return null;
	}

	/**
	 * Shows a toast and returns false when no volume has room. When sdcard1 is chosen the current
	 * theme folder moves there; when sdcard0 is chosen the folder is left unchanged.
	 */
	public static boolean selectSDPath(Context mContext) {
		boolean check = true;
		if (hasAvailable(mContext) == null) {
			Toast.makeText(mContext, R.string.sd_lock_merroy, Toast.LENGTH_LONG).show();
			check = false;
		} else {
			if (StaticUtils.SD1.equals(hasAvailable(mContext))) {
				StaticUtils.CURRENT_SDCARD_THEME_PATH = StaticUtils.SD1 + StaticUtils.SDCARD_THEME_PATH;
				DebugUtil.debug("themedev", "selectSDPath SD-----" + StaticUtils.CURRENT_SDCARD_THEME_PATH);
			}
		}
		return check;
	}

	public static String unicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	public static String readCurrentPreference(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(StaticUtils.SHAREPREFERENCE,
				Context.MODE_PRIVATE);
		// Gives the literal "identify" when nothing has been stored under that key.
		return sharedPreferences.getString("identify", "identify");
	}

	public static String getLanguage(Context mContext) {
		Configuration mConfiguration = mContext.getResources().getConfiguration(); // 获得设置对象
		return mConfiguration.locale.getLanguage();
	}

	public static void writePreference(Context mContext, String shareName, String tag, String nameToPreference) {
		SharedPreferences mPreferences = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString(tag, nameToPreference);
		// commit writes synchronously; its boolean result is ignored.
		mEditor.commit();
	}

	public static String readPreference(Context mContext, String shareName, String tag, String defValue) {
		SharedPreferences mPreferences = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		return mPreferences.getString(tag, defValue);
	}

	public static String readDisplaySystem() {
		// Densities other than 120, 160, 240 and 320 fall back to "hdpi".
		int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		String scheme = "no";
		if (densityDpi == 240) {
			scheme = "hdpi";
		} else if (densityDpi == 160) {
			scheme = "mdpi";
		} else if (densityDpi == 120) {
			scheme = "ldpi";
		} else if (densityDpi == 320) {
			scheme = "xhdpi";
		} else {
			scheme = "hdpi";
		}
		String value = "no";
		// A system property read through reflection on android.os.SystemProperties overrides the
		// density scheme.
		try {
			Class<?> forName = Class.forName("android.os.SystemProperties");
			Method method = forName.getMethod("get", String.class, String.class);
			value = (String) method.invoke(null, "ro.gn.theme.display", "no");
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugUtil.debug("themedev", "read display" + value);
		// If reflection fails, value is still the literal "no" and the density scheme is returned.
		return value == "no" ? scheme : value;
	}

	/**
	 * Takes the first row, by _id, whose identify column equals identity, and returns the second
	 * column of THEME_QUERY_COLUMNS_LOCKSTYLE, or null when no row matches. The cursor is closed
	 * in finally even if reading it throws.
	 */
	public static String readThemeProperty(Context context, String identity) {
		DbOperator dbOperator = new DbOperator(context);
		Cursor cursor = null;
		String lockStyle = null;
		try {
			cursor = dbOperator.query(ThemeModel.Columns.CONTENT_URI,
					ThemeModel.Columns.THEME_QUERY_COLUMNS_LOCKSTYLE, "identify = ?",
					new String[] { identity }, "_id ASC");
			if (cursor != null && cursor.moveToFirst()) {
				lockStyle = cursor.getString(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		DebugUtil.debug("themedev", "read lockstyle" + lockStyle);
		return lockStyle;
	}

	/*
	 * 对外部插入的zipPath进行信息提取
	 */
	public static ThemeItemInfo readZipToItem(String path) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, IOException {
		Class<?> clzz = null;
		Object assetManager = null;
		String lanProperty = "language.properties";
		String sinceProperty = "since.properties";
		Method addAssetPath = null;
		Method openNonAsset = null;
		Method close = null;

		// Lookup failures are only printed and leave the references null; the null checks below
		// then skip those steps.
		try {
			clzz = Class.forName("android.content.res.AssetManager");
			assetManager = clzz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (clzz != null) {
			try {
				addAssetPath = clzz.getMethod("addAssetPath", new Class[] { String.class });
				openNonAsset = clzz.getMethod("openNonAsset", new Class[] { int.class, String.class });
				close = clzz.getMethod("close", new Class[] {});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The cookie returned by addAssetPath identifies the package as an asset source and is
		// passed to openNonAsset to read files from its root; it stays 0 if addAssetPath is
		// unavailable.
		int cookie = 0;
		if (addAssetPath != null && assetManager != null) {
			cookie = (Integer) addAssetPath.invoke(assetManager, path);
		}
		ThemeItemInfo themeItemInfo = new ThemeItemInfo();
		InputStream lanInStream = null;
		InputStream sinceInStream = null;
		if (openNonAsset != null) {
			try {
				Properties lanProperties = new Properties();
				lanInStream = (InputStream) openNonAsset.invoke(assetManager, cookie, lanProperty);
				lanProperties.load(new InputStreamReader(lanInStream));

				Properties sinceProperties = new Properties();
				sinceInStream = (InputStream) openNonAsset.invoke(assetManager, cookie, sinceProperty);
				sinceProperties.load(new InputStreamReader(sinceInStream));

				themeItemInfo.mPath = path;
				// Missing keys fall back to identity "-100" and lock style "102". The names have
				// no default, so an absent name throws inside unicodeToString and the catch
				// returns the fields already set.
				themeItemInfo.mIdentify = sinceProperties.getProperty("since", "-100");

				themeItemInfo.mZhName = StaticFunctionUtil.unicodeToString(lanProperties
						.getProperty("zh_CN"));
				themeItemInfo.mEnName = StaticFunctionUtil.unicodeToString(lanProperties
						.getProperty("en_US"));
				themeItemInfo.mLockStyle = lanProperties.getProperty("lock_style", "102");
				// The modification time in milliseconds as text; File.lastModified gives 0 when
				// the file does not exist.
				themeItemInfo.mUpdateTime = "" + new File(path).lastModified();
				// Any path containing /system/app marks the theme as a system one.
				if (themeItemInfo.mPath.contains(StaticUtils.SYS_THEME_PATH)) {
					themeItemInfo.mIsSystem = 1;
				}
			} catch (Exception e) {
				// 主题包信息不完整时返回已读取的部分
			} finally {
				// Both streams are closed even after a failure; an IOException from close leaves
				// the method, which declares it.
				if (lanInStream != null) {
					lanInStream.close();
				}
				if (sinceInStream != null) {
					sinceInStream.close();
				}
			}
		}
		// The AssetManager is closed only after both files have been read, so the cookie stays
		// valid while they are open.
		if (close != null && assetManager != null) {
			close.invoke(assetManager);
		}
		return themeItemInfo;
	}

	/**
	 * Reads the date comment line that Properties.store writes (e.g. "#Tue Mar 05 10:20:30 CST 2013")
	 * and returns that time in milliseconds as text, or null when there is none. Closes the stream.
	 */
	public static String convertDateTextToTime(InputStream in) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#")) {
					try {
						return String.valueOf(format.parse(line.substring(1).trim()).getTime());
					} catch (ParseException e) {
						// another comment
					}
				}
			}
			return null;
		} finally {
			reader.close();
		}
	}
}
