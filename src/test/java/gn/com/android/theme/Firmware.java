package gn.com.android.theme;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays parts of the device's system for the start and the tests, where the host lacks them.
 * Given to every test and the start in robolectric.properties.
 */
public class Firmware {

	/**
	 * The firmware's system settings. The program finds the key of the current theme package in the
	 * firmware's field Settings.THEME_PACKEAGE_NAME; this Android has no such field, so the key it
	 * finds is null (or "" where the code starts from ""), which Robolectric's settings refuse to
	 * store. Here such a name stands for that key; every other name is Robolectric's.
	 */
	@Implements(Settings.System.class)
	public static class SystemSettings extends ShadowSettings.ShadowSystem {
		public static final String THEME_PACKAGE_KEY = "theme_package_name";

		private static String key(String name) {
			return name == null || name.isEmpty() ? THEME_PACKAGE_KEY : name;
		}

		@Implementation
		protected static boolean putString(ContentResolver resolver, String name, String value) {
			return ShadowSettings.ShadowSystem.putString(resolver, key(name), value);
		}

		@Implementation
		protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user) {
			return ShadowSettings.ShadowSystem.putStringForUser(resolver,
					key(name), value, user);
		}

		@Implementation
		protected static String getStringForUser(ContentResolver resolver, String name, int user) {
			return ShadowSettings.ShadowSystem.getStringForUser(resolver,
					key(name), user);
		}
	}

	/**
	 * The wallpaper service: keeps the last image set. (Robolectric's own shadow of WallpaperManager
	 * cannot load on SDK 35: it names android.app.wallpaper.WallpaperDescription, an SDK 36 class.)
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
		public static Bitmap sImage;

		@Implementation
		protected static WallpaperManager getInstance(Context context) {
			return ReflectionHelpers.callConstructor(WallpaperManager.class);
		}

		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
			sImage = BitmapFactory.decodeStream(data);
			return 1;
		}
	}

	/** The system's download table; its cursor answers isAfterLast and the file name as a real one. */
	@Implements(DownloadManager.class)
	public static class Downloads extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			return new CursorWrapper(super.query(query)) {
				@Override
				public boolean isAfterLast() {
					return getPosition() >= getCount();
				}

				@Override
				public String getString(int column) {
					return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
							? Uri.parse(getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : super.getString(column);
				}
			};
		}
	}

	/** Android below target SDK 29 lets an app download into any folder of the external storage. */
	@Implements(DownloadManager.Request.class)
	public static class TargetSdk17Request extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = new File(android.os.Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}
}
