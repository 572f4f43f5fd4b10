/*
 * Shared constants and mutable static state for the theme app: storage roots and theme folders,
 * the preference file name, split tokens, message and dialog ids, plus a helper that renders a
 * Drawable into a Bitmap. CURRENT_SDCARD_THEME_PATH starts on sdcard0 and is reassigned by
 * StaticFunctionUtil.selectSDPath when sdcard1 is chosen.
 */
package gn.com.android.theme.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public class StaticUtils {

	public static Handler sFullHandler;

	public static final String SYS_LOCKPAPER = "data/misc/gionee/lockpaper/data.png";

	public static final String SYS_DESKTOPPAPER = "data/misc/gionee/desktop/data.png";

	public static final String SYS_THEME_PATH = "/system/app";

	public static String SDCARD_THEME_PATH = "主题";

	/**
	 * SD is declared further down, but as a constant string it is inlined here, so this path never
	 * starts with null.
	 */
	public static String CURRENT_SDCARD_THEME_PATH = StaticUtils.SD + SDCARD_THEME_PATH;

	public static String THEMEAPSURL = "http://update.vendor.example/synth";

	public static final String SHAREPREFERENCE = "gn.com.android.theme_manager";

	public static final String SPLIT_STR = "#";

	public static final String SPLIT_STR2 = "$";

	public static final int ANIMATION_TIME = 400;

	public static final int FLING_MIN_DISTANCE = 60;

	public static final int FULLGRIDLOADACTIVITY = 20130307;

	public static final int CONFIG_PROGRESSDIALOG_ID = 20130114;

	public static String APSSERVER; // aps地址

	// apply result
	public static final int APPLYSUCCESS = 20130131;

	public static final int APPLYFAIL = 20130132;

	/**
	 * STORAGE0 and STORAGE1 lack a trailing slash and are used for volume state queries; SD and
	 * SD1 add the slash so a folder name can be appended directly.
	 */
	public static final String STORAGE0 = "/storage/sdcard0";

	public static final String STORAGE1 = "/storage/sdcard1";

	public static final String SD = "/storage/sdcard0/";

	public static final String SD1 = "/storage/sdcard1/";

	public static final String STEMPPATH = "/data/misc/gionee/theme/zip";

	public static final int GALLERY_ITEM_HEIGHT = 480;

	/**
	 * 将Drawable绘制为同尺寸的Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Intrinsic width and height are -1 for drawables without a fixed size, and createBitmap
		// rejects sizes below 1, so such a drawable is drawn 1 pixel wide or high.
		return drawableToBitmap(drawable, Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()));
	}

	/**
	 * 将Drawable绘制为指定尺寸的Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
		// Drawables that are not opaque get ARGB_8888 to keep their alpha; opaque ones use the
		// smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, otherwise the drawable paints into whatever bounds it
		// had last.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
