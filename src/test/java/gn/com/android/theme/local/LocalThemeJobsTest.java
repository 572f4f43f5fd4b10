/*
 * Runs each local-theme job end to end under Robolectric, as a user would from the launcher
 * screen: browsing the grid, keeping it in step with files and the theme table, deleting,
 * previewing, applying, boot, and applying the next theme from a broadcast. Each test opens the
 * grid with openGrid, whose argument matches the tile count the test then expects, and then drives
 * the fragment, the preview activity or a receiver. Work the app posts is awaited with waitFor or
 * by idling the main looper. Bitmaps are judged by the colour near their centre, and rows() and
 * current() read back what the app wrote.
 */
package gn.com.android.theme.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import gionee.theme.GNThemeManager;
import gn.com.android.theme.Firmware;
import gn.com.android.theme.R;
import gn.com.android.theme.ThemeUtilsService;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.widget.GridItem;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The local themes' jobs, each from the launcher screen. */
public class LocalThemeJobsTest extends LocalThemeHost {

	@Test
	public void browse() throws Exception {
		// Three tiles: no theme is set as current, so no current tile leads the grid.
		LocalThemeFragment f = openGrid(3);
		// system themes first, then the others by identify
		assertEquals(Arrays.asList("Classic", "Ocean", "Forest"), names());
		// Child views exist only once the adapter has laid them out, so the wait also requires all
		// three before child 1, Ocean's tile in the order just asserted, is sampled.
		GridView view = gridView(f);
		// the thumbnail stacks the three previews; pre_face, on top, is Ocean's dark blue
		waitFor(() -> view.getChildCount() == 3
				&& near(centre(((GridItem) view.getChildAt(1)).getImagView()), Color.rgb(20, 40, 120)));
	}

	@Test
	public void stayInStep() throws Exception {
		openGrid(3);
		// Only the package file goes; nothing touches the table, so the shorter list shows the
		// grid noticing the loss by itself.
		new File(SD + "forest.gnz").delete();
		waitFor(() -> names().equals(Arrays.asList("Classic", "Ocean")));
		// The rename goes through the provider by identify, so the grid must pick up a content
		// change, not a file change.
		ContentValues values = new ContentValues();
		values.put("en_name", "Old Classic");
		app.getContentResolver().update(ThemeModel.Columns.CONTENT_URI, values, "identify=?",
				new String[] {CLASSIC});
		// the system theme keeps its place ahead of the others
		waitFor(() -> names().equals(Arrays.asList("Old Classic", "Ocean")));
	}

	@Test
	public void deleteSeveral() throws Exception {
		// A system package path as current makes a "Current theme" tile lead the grid, hence four
		// tiles.
		setCurrent("/system/app/classic.gnz");
		LocalThemeFragment f = openGrid(4);
		assertEquals(Arrays.asList("Current theme", "Classic", "Ocean", "Forest"), names());
		GridView view = gridView(f);
		// the theme in use, here a system theme, and the system theme itself are refused
		view.setItemChecked(0, true);
		assertEquals(app.getString(R.string.delete_alert_system), ShadowToast.getTextOfLatestToast());
		// Clearing the toast makes the next assertion prove that item 1 raised its own refusal
		// rather than leaving the first toast in place.
		ShadowToast.reset();
		view.setItemChecked(1, true);
		assertEquals(app.getString(R.string.delete_alert_system), ShadowToast.getTextOfLatestToast());
		// Ocean and Forest are accepted, so the delete action covers just these two.
		view.setItemChecked(2, true);
		view.setItemChecked(3, true);
		// The action mode argument is null; the delete item asks for a confirmation, which
		// confirm() accepts.
		f.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
		confirm();
		waitFor(() -> names().equals(Arrays.asList("Current theme", "Classic")));
		assertFalse(new File(SD + "ocean.gnz").exists() || new File(SD + "forest.gnz").exists());
		// The table keeps exactly two identify values, in this order: Classic's and "0".
		assertEquals(Arrays.asList(CLASSIC, "0"), rows());
	}

	@Test
	public void preview() throws Exception {
		// Tile 1 is Ocean, the middle of three, so both turn directions are open.
		LocalThemePreActivity pre = preview(openGrid(3), 1).get();
		assertEquals("Ocean", pre.getTitle());
		assertTrue(shadowOf(pre).getOptionsMenu().findItem(R.id.menu_left).isEnabled());
		shadowOf(pre).clickMenuItem(R.id.menu_right);
		assertEquals("Forest", pre.getTitle());
		// Forest is the last tile, so turning right is disabled there.
		assertFalse(shadowOf(pre).getOptionsMenu().findItem(R.id.menu_right).isEnabled());
		// One second of looper time lets delayed work run before the gallery is expected to show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View gallery = pre.findViewById(R.id.pre_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// the gallery opens on the second preview, Forest's pale green lock screen
		waitFor(() -> {
			View item = ((Gallery) gallery).getSelectedView();
			return item != null && near(centre((ImageView) item.findViewById(R.id.gallery_image_item)),
					Color.rgb(120, 210, 120));
		});
	}

	@Test
	public void applyFromPreview() throws Exception {
		LocalThemeFragment f = openGrid(3);
		ActivityController<LocalThemePreActivity> pre = preview(f, 1);
		// This older copy sits beside the target, and the service is later expected to remove it.
		new File(COPY + "theme2.gnz").createNewFile(); // an earlier copy
		File lockPaper = new File("data/misc/gionee/lockpaper/data.png");
		// Deleting the lock paper first means the wait below can only pass on a file written by
		// this apply.
		lockPaper.delete();
		// Clearing the recorded configuration lets the later check prove that the apply itself set
		// it.
		GNThemeManager.sLastConfiguration = null;
		pre.get().findViewById(R.id.pre_apply_bt).performClick();
		// the lock screen's paper is the last thing the apply sets
		waitFor(() -> near(centre(decode(lockPaper.getPath())), Color.rgb(100, 150, 240)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The applied package is copied to one fixed name, and its length must match Ocean's
		// source, as checked two lines below.
		assertEquals(COPY + "theme.gnz", current());
		assertEquals(app.getString(R.string.apply_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(new File(SD + "ocean.gnz").length(), new File(COPY + "theme.gnz").length());
		assertEquals(OCEAN, StaticFunctionUtil.readCurrentPreference(app));
		// 102 is Ocean's lock style, the value readsPackageProperties in LocalThemeRulesTest reads
		// from the same package.
		assertEquals(102, Settings.System.getInt(app.getContentResolver(), "curlockscreen"));
		assertTrue(GNThemeManager.sLastConfiguration != null);
		assertTrue(near(centre(Firmware.Wallpaper.sImage), Color.rgb(180, 210, 255)));
		// the firmware's configuration change closes the preview and starts the service, and
		// the launcher screen is made anew
		Configuration changed = new Configuration(app.getResources().getConfiguration());
		// A font scale change is enough to count as a configuration change for the screens below.
		changed.fontScale = 1.3f;
		pre.configurationChange(changed);
		assertTrue(pre.get().isFinishing());
		Intent service = new Intent(app, ThemeUtilsService.class);
		assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(service::filterEquals));
		// The same change goes to the first recorded controller, which rebuilds that screen so the
		// grid is read again through grid().
		controllers.get(0).configurationChange(changed);
		// Robolectric only records started services, so the service is built and given one start
		// command by hand.
		Robolectric.buildService(ThemeUtilsService.class, service).create().startCommand(0, 1);
		waitFor(() -> !new File(COPY + "theme2.gnz").exists());
		assertTrue(new File(COPY + "theme.gnz").exists());
		// the grid's current tile is the applied theme
		waitFor(() -> grid() != null && grid().getCount() == 4);
		assertTrue(grid().getItem(0).mIsCurrent);
		// mUpdateTime holds the applied theme's identify here, and mPath holds the copied
		// package's path.
		assertEquals(OCEAN, grid().getItem(0).mUpdateTime);
		assertEquals(COPY + "theme.gnz", grid().getItem(0).mPath);
	}

	@Test
	public void deleteFromPreview() throws Exception {
		setCurrent("/system/app/classic.gnz");
		LocalThemeFragment f = openGrid(4);
		ActivityController<LocalThemePreActivity> pre = preview(f, 0);
		// the theme in use offers no buttons
		assertEquals(View.INVISIBLE, pre.get().findViewById(R.id.pre_footView).getVisibility());
		// Turning right reaches Classic, the source of the theme in use, and its delete is refused
		// with the current-theme alert.
		shadowOf(pre.get()).clickMenuItem(R.id.menu_right);
		pre.get().findViewById(R.id.pre_del_bt).performClick();
		assertEquals(app.getString(R.string.delete_alert_current), ShadowToast.getTextOfLatestToast());
		shadowOf(pre.get()).clickMenuItem(R.id.menu_right);
		assertEquals("Ocean", pre.get().getTitle());
		pre.get().findViewById(R.id.pre_del_bt).performClick();
		confirm();
		// A confirmed delete closes the preview, removes the package file and the table row, and
		// the grid drops the tile.
		assertTrue(pre.get().isFinishing());
		assertFalse(new File(SD + "ocean.gnz").exists());
		assertFalse(rows().contains(OCEAN));
		waitFor(() -> names().equals(Arrays.asList("Current theme", "Classic", "Forest")));
	}

	@Test
	public void boot() throws Exception {
		// Ocean's SD package is current before boot, so the boot work redraws its home paper, the
		// same colour the apply test reads from the wallpaper.
		setCurrent(SD + "ocean.gnz");
		File desktop = new File("data/misc/gionee/desktop/data.png");
		desktop.delete();
		// Deleting the desktop file first means only the boot broadcast can have written the
		// colour checked next.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(near(centre(decode(desktop.getPath())), Color.rgb(180, 210, 255)));
		// The table is rebuilt with four rows, one of them "0".
		waitFor(() -> rows().size() == 4 && rows().contains("0"));
	}

	@Test
	public void applyNextTheme() throws Exception {
		setCurrent("/system/app/classic.gnz");
		openGrid(4);
		List<String> rows = rows();
		// The theme expected next is the row after Classic in the table's order, so the test
		// depends on rows() keeping that order.
		String next = rows.get(rows.indexOf(CLASSIC) + 1);
		// The receiver starts the loading screen; Robolectric only records that start, so the test
		// builds the screen from the recorded intent.
		app.sendBroadcast(new Intent().setClass(app, LocalApplyThemeReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<LocalApplyThemeLoading> loading = start(LocalApplyThemeLoading.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(COPY + "theme.gnz", current());
		assertEquals(next, StaticFunctionUtil.readCurrentPreference(app));
		// The grid's lead tile must follow the newly applied theme.
		waitFor(() -> grid().getItem(0).mIsCurrent && next.equals(grid().getItem(0).mUpdateTime));
		Configuration changed = new Configuration(app.getResources().getConfiguration());
		changed.fontScale = 1.3f;
		// A configuration change closes the loading screen, as it closes the preview after an
		// apply.
		loading.configurationChange(changed);
		assertTrue(loading.get().isFinishing());
	}

	@Test
	public void applyNextThemeWithNoneInUse() throws Exception {
		openGrid(3);
		app.sendBroadcast(new Intent().setClass(app, LocalApplyThemeReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<LocalApplyThemeLoading> loading = start(LocalApplyThemeLoading.class,
				shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// no theme follows one that is not listed: nothing is applied and the screen closes
		assertEquals(null, current());
		assertTrue(loading.get().isFinishing());
	}
}
