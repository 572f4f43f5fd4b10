package gn.com.android.theme.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;

import gn.com.android.theme.Device;
import gn.com.android.theme.Firmware;
import gn.com.android.theme.GridAdapter;
import gn.com.android.theme.R;
import gn.com.android.theme.ThemeGridActivity;
import gn.com.android.theme.module.DataHelper;
import gn.com.android.theme.provider.ThemeModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.res.android.ApkAssetsCache;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device and the launcher screen for the local themes' tests: the packages that Device puts in
 * /system/app (Classic) and /storage/sdcard0/主题 (Ocean, Forest), the firmware's settings and
 * wallpaper service. Where a test needs a theme in use, it sets the firmware's theme setting, as
 * the device would have it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LocalThemeHost {
	static final String CLASSIC = "1368000000000", OCEAN = "1362000000000";
	static final String SD = "/storage/sdcard0/主题/", COPY = "/data/misc/gionee/theme/zip/";
	Application app;
	final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the grid of an earlier test's screen is not this one's
		DataHelper.getInstance().setDataAdapter(null);
		Device.prepare();
		for (String name : new String[] {"theme.gnz", "theme2.gnz"}) {
			new File(COPY + name).delete();
		}
		// Robolectric keeps each package it read by path for the whole run, where Android reads a
		// changed file again: the copies of an earlier test are forgotten
		Map<ApkAssetsCache.Key, Long> read = ReflectionHelpers.getStaticField(ApkAssetsCache.class, "cachedApkAssetsPtrs");
		read.keySet().removeIf(key -> key.path().startsWith(COPY));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			c.destroy();
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	<T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		return c;
	}

	void setCurrent(String path) {
		Settings.System.putString(app.getContentResolver(), Firmware.SystemSettings.THEME_PACKAGE_KEY, path);
	}

	String current() {
		return Settings.System.getString(app.getContentResolver(), Firmware.SystemSettings.THEME_PACKAGE_KEY);
	}

	static GridAdapter grid() {
		return (GridAdapter) DataHelper.getInstance().getDataAdapter();
	}

	static List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid().getCount(); i++) {
			names.add(grid().getItem(i).mEnName);
		}
		return names;
	}

	/** The identifies of the table's rows in _id order. */
	List<String> rows() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = app.getContentResolver().query(ThemeModel.Columns.CONTENT_URI,
				ThemeModel.Columns.THEME_QUERY_COLUMNS, null, null, "_id ASC")) {
			while (c.moveToNext()) {
				rows.add(c.getString(1));
			}
		}
		return rows;
	}

	/** The launcher screen, once the local tab's grid is filled. */
	LocalThemeFragment openGrid(int count) throws Exception {
		ThemeGridActivity a = start(ThemeGridActivity.class, null).get();
		waitFor(() -> grid() != null && grid().getCount() == count);
		for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
			if (f instanceof LocalThemeFragment) {
				return (LocalThemeFragment) f;
			}
		}
		throw new AssertionError("no local tab");
	}

	static GridView gridView(LocalThemeFragment f) {
		return f.getView().findViewById(R.id.local_grid);
	}

	/** The preview of the theme at grid position pos, opened by a tap as the grid does. */
	ActivityController<LocalThemePreActivity> preview(LocalThemeFragment f, int pos) {
		GridView view = gridView(f);
		view.performItemClick(view.getChildAt(pos), pos, pos);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LocalThemePreActivity.class.getName(), intent.getComponent().getClassName());
		return start(LocalThemePreActivity.class, intent);
	}

	/** The image in a file, null while there is none. */
	static Bitmap decode(String path) {
		try {
			byte[] data = java.nio.file.Files.readAllBytes(new File(path).toPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	static int centre(Bitmap b) {
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int centre(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? centre(((BitmapDrawable) d).getBitmap()) : 0;
	}

	/** within the rounding of a 16-bit bitmap */
	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 9 && Math.abs(Color.green(a) - Color.green(b)) < 9
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 9;
	}

	static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
