/*
 * Checks, one at a time, the rules the local jobs rest on: reading a package's properties and date
 * line, the scan skipping a package built for another density, tile names in the device language,
 * the preview's turn items at both ends of the list, a button's text size, the thumbnail layers,
 * the wallpaper after an apply session, and the disk and memory image caches. Image keys join a
 * package path and an entry inside it with '#', as OCEAN_PRE_ONE shows; the processors read that
 * entry at the size given to setBitmapWH, and the caches store the result.
 */
package gn.com.android.theme.local;

import static gn.com.android.theme.local.LocalThemeHost.OCEAN;
import static gn.com.android.theme.local.LocalThemeHost.SD;
import static gn.com.android.theme.local.LocalThemeHost.centre;
import static gn.com.android.theme.local.LocalThemeHost.near;
import static gn.com.android.theme.local.LocalThemeHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gn.com.android.theme.Firmware;
import gn.com.android.theme.R;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.bitmap.util.DiskLruCache;
import gn.com.android.theme.bitmap.util.ImageCache;
import gn.com.android.theme.bitmap.util.ImageFetcher;
import gn.com.android.theme.module.ApplyThemeUtil;
import gn.com.android.theme.module.ThemeLoadManager;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The rules the local jobs rest on: reading packages, the scan, the preview's menu and buttons, the
 * thumbnails, the wallpaper, the caches.
 */
public class LocalThemeRulesTest extends LocalThemeHost {
	/**
	 * Key form: package path, '#', entry path inside the package.
	 */
	static final String OCEAN_PRE_ONE = SD + "ocean.gnz#other/preview/pre_one.png";

	@Test
	public void readsPackageProperties() throws Exception {
		// readZipToItem pulls both names, the identify and the lock style from Ocean's package,
		// with the lock style kept as a string.
		ThemeItemInfo info = StaticFunctionUtil.readZipToItem(SD + "ocean.gnz");
		assertEquals("海洋", info.mZhName);
		assertEquals("Ocean", info.mEnName);
		assertEquals(OCEAN, info.mIdentify);
		assertEquals("102", info.mLockStyle);
		// the date line that Properties.store writes: Tue Mar 05 10:20:30 GMT 2013
		assertEquals("1362478830000", StaticFunctionUtil.convertDateTextToTime(
				new FileInputStream("stubs/themes/sdcard/ocean/since.properties")));
		// Text with no stored date line yields null rather than a time.
		assertNull(StaticFunctionUtil.convertDateTextToTime(new ByteArrayInputStream("since=1\n".getBytes())));
	}

	@Test
	public void scanSkipsOtherDensities() throws Exception {
		File src = Files.createTempDirectory("theme").toFile();
		try (FileWriter w = new FileWriter(new File(src, "language.properties"))) {
			// This package declares xhdpi, a density the test's default configuration does not
			// match, so the scan is expected to leave it out.
			w.write("zh_CN=x\nen_US=Big\nscreen_density=xhdpi\n");
		}
		try (FileWriter w = new FileWriter(new File(src, "since.properties"))) {
			// Its since value, 7, would appear among rows() if the scan had taken the package.
			w.write("since=7\n");
		}
		stubserver.ThemePackages.pack(src, new File(SD + "big.gnz"));
		List<ThemeItemInfo> list = new ThemeLoadManager(app).queryTheme();
		// Still three: only the packages the tests start with are listed.
		assertEquals(3, list.size());
		assertFalse(rows().contains("7"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void gridNamesInDeviceLanguage() throws Exception {
		LocalThemeFragment f = openGrid(3);
		waitFor(() -> gridView(f).getChildCount() == 3);
		// Under zh-rCN the Ocean tile shows its Chinese name from the package rather than its
		// English one.
		assertEquals("海洋", ((android.widget.TextView) gridView(f).getChildAt(1)
				.findViewById(R.id.grid_text_name)).getText().toString());
	}

	@Test
	public void previewOfOnlyThemeCannotTurn() throws Exception {
		new File(SD + "ocean.gnz").delete();
		new File(SD + "forest.gnz").delete();
		// With only Classic left, the preview of its single tile must disable both turn items.
		Menu menu = shadowOf(preview(openGrid(1), 0).get()).getOptionsMenu();
		assertFalse(menu.findItem(R.id.menu_left).isEnabled());
		assertFalse(menu.findItem(R.id.menu_right).isEnabled());
	}

	@Test
	public void previewOfTwoThemesTurnsBack() throws Exception {
		new File(SD + "forest.gnz").delete();
		Activity pre = preview(openGrid(2), 0).get();
		shadowOf(pre).clickMenuItem(R.id.menu_right);
		shadowOf(pre).clickMenuItem(R.id.menu_left);
		// Going right then left returns to the first of two, where turning right is open again.
		assertTrue(shadowOf(pre).getOptionsMenu().findItem(R.id.menu_right).isEnabled());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void buttonTextSizeOnDenseScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View button = LayoutInflater.from(activity).inflate(R.layout.local_pre, null).findViewById(R.id.pre_del_bt);
		// getTextSize is a float while getDimensionPixelSize rounds, so the two are compared to
		// within half a pixel.
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.gnImagTextSize),
				((TextView) button.findViewById(R.id.gnText)).getTextSize(), 0.5f);
	}

	@Test
	public void thumbnailLayers() throws Exception {
		// the current theme's tile with one preview still gets the in-use flag, an orange corner
		CurrentLocalProcessor processor = new CurrentLocalProcessor();
		// The processor needs a context before it can read the flag image named in the key.
		processor.setContext(app);
		processor.setBitmapWH(16, 24);
		// Three '#'-separated fields: a leading "0", the one preview entry, and the flag image
		// path, spelled as the processor reads it.
		Bitmap tile = processor.processBitmap(null, "0#" + OCEAN_PRE_ONE + "#res/drawble/flag_using.png");
		// The flag is sampled near the top right corner: 85% of the width, an eighth of the
		// height.
		assertTrue(near(tile.getPixel(tile.getWidth() * 85 / 100, tile.getHeight() / 8), Color.rgb(255, 140, 0)));
		// a drawable without a size of its own
		Bitmap plain = StaticUtils.drawableToBitmap(new ColorDrawable(Color.RED));
		// ColorDrawable has no intrinsic size, so drawableToBitmap must choose one and still paint
		// the colour.
		assertEquals(Color.RED, plain.getPixel(0, 0));
	}

	@Test
	public void wallpaperKeptWithoutPackage() throws Exception {
		// A fresh 1 by 1 bitmap is placed first, so assertSame can prove that no new image
		// replaced it.
		Bitmap before = Firmware.Wallpaper.sImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ApplyThemeUtil apply = new ApplyThemeUtil();
		apply.begin(app, SD + "ocean.gnz");
		apply.end();
		// setWallpaper runs after begin and end have both run, and the image must stay as it was.
		apply.setWallpaper(app, "other/home/home_bg.png");
		assertSame(before, Firmware.Wallpaper.sImage);
	}

	@Test
	public void diskCacheHitAndMiss() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		// One value per entry and a 1 MiB cap, far above the single entry written here.
		DiskLruCache cache = DiskLruCache.open(dir, 1, 1 << 20);
		LocalProcessor processor = new LocalProcessor();
		processor.setBitmapWH(16, 24);
		// a miss reads the package and keeps the entry
		assertTrue(near(centre(processor.processBitmap(cache, OCEAN_PRE_ONE)), Color.rgb(40, 90, 200)));
		File[] entries = dir.listFiles();
		// A single file in the directory is taken to be the entry just written.
		assertEquals(1, entries.length);
		// a hit reads the kept entry, here changed to Forest's image
		Files.copy(new File("stubs/themes/sdcard/forest/other/preview/pre_one.png").toPath(),
				entries[0].toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The key still names Ocean, yet the result is green, so the bitmap came from the cache
		// file, not from the package.
		assertTrue(near(centre(processor.processBitmap(cache, OCEAN_PRE_ONE)), Color.rgb(40, 160, 60)));
		// A missing entry inside the package gives null.
		assertNull(processor.processBitmap(cache, SD + "ocean.gnz#other/preview/none.png"));
	}

	@Test
	public void diskCacheDropsLeastRecentlyUsed() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		// A 150 byte cap: two 100 byte entries exceed it, so the older one, "a", is dropped once
		// "b" is committed.
		DiskLruCache cache = DiskLruCache.open(dir, 1, 150);
		for (String key : new String[] {"a", "b", "c"}) {
			DiskLruCache.Editor editor = cache.edit(key);
			try (OutputStream out = editor.newOutputStream(0)) {
				out.write(new byte[key.equals("c") ? 10 : 100]);
			}
			if (key.equals("c")) {
				// An aborted edit is never stored, so "c" stays absent.
				editor.abort();
			} else {
				editor.commit();
			}
		}
		assertNull(cache.get("a"));
		assertNull(cache.get("c"));
		// A second cache opened on the same directory still finds "b", so the committed entry
		// outlives the first instance.
		assertNotNull(DiskLruCache.open(dir, 1, 150).get("b"));
	}

	@Test
	public void fetcherMemoryHitAndRecycledView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageFetcher fetcher = new ImageFetcher(activity, 16, 24);
		fetcher.setLoadingImage(R.drawable.empty_photo);
		fetcher.addImageCache(activity.getFragmentManager(), new ImageCache.ImageCacheParams(activity, "rules"));
		LocalProcessor processor = new LocalProcessor();
		processor.setBitmapWH(16, 24);
		fetcher.registBitmapProcessor(processor);
		ImageView recycled = new ImageView(activity), view = new ImageView(activity);
		fetcher.loadImage(OCEAN_PRE_ONE, recycled);
		// The loading image is set at once, before any fetch ends, so its bitmap can be captured
		// here.
		Bitmap loading = ((BitmapDrawable) recycled.getDrawable()).getBitmap();
		// The same view is given a key whose package does not exist, as a recycled grid cell would
		// be.
		fetcher.loadImage(SD + "none.gnz#other/preview/pre_one.png", recycled);
		fetcher.loadImage(OCEAN_PRE_ONE, view);
		waitFor(() -> near(centre(view), Color.rgb(40, 90, 200)));
		// the recycled view got no bitmap of the theme it showed before
		assertSame(loading, ((BitmapDrawable) recycled.getDrawable()).getBitmap());
		ImageView again = new ImageView(activity);
		fetcher.loadImage(OCEAN_PRE_ONE, again);
		// A fresh view with the same key gets the very same bitmap, served from memory rather than
		// decoded again.
		assertSame(((BitmapDrawable) view.getDrawable()).getBitmap(),
				((BitmapDrawable) again.getDrawable()).getBitmap());
		assertNotSame(loading, ((BitmapDrawable) again.getDrawable()).getBitmap());
	}
}
