/*
 * Drives the real activities through Robolectric. setUp prepares the device, the StubServer and a
 * fixed set of packages, and each test then starts the grid screen and waits for its three local
 * themes. From there it follows clicks, broadcasts and started intents. Robolectric only records
 * started activities, so helpers take the next recorded intent and build the target activity from
 * it by hand. waitFor idles the main looper between checks, so results from background work can
 * reach the screens.
 */
package gn.com.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.util.common.ThemeFileStore;
import com.jb.launcher.extra.gotheme.activity.ThemeDetailActivity;
import com.jb.launcher.extra.gotheme.cache.ThemeCache;
import com.jb.launcher.extra.gotheme.download.DownloadNotifier;
import com.jb.launcher.extra.gotheme.util.ImageLoader;
import com.jb.theme.facade.GoThemeFacade;
import com.jb.theme.facade.achieve.TestGoThemeFacadeActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher-theme part (com.jb.*), from the start with ro.go.launcher.support=yes. The host
 * plays the launcher app (com.gau.go.launcherex.os with its launcher and store screens) and its
 * theme packages: each is installed in the package manager with a resource APK made by aapt, so
 * that its package context reads its preview drawables.
 */
@RunWith(RobolectricTestRunner.class)
public class GoThemesTest {
	static final String LAUNCHER = Device.LAUNCHER;
	static final String BLUE = Device.BLUE;
	static final String RED = "com.gau.go.launcherex.theme.red";
	private Application app;
	private ThemeGridActivity main;

	@Before
	public void setUp() throws Exception {
		// Set before any activity is built, so every screen started in a test reads yes for this
		// property.
		ShadowSystemProperties.override("ro.go.launcher.support", "yes");
		Device.prepare();
		Device.startServer();
		app = RuntimeEnvironment.getApplication();
		// no theme applied yet: the launcher's own is current
		ThemeFileStore.writeCurrentTheme(null);
		Device.installLauncher();
		// Notes has no previews, so it gets no theme APK; changesOfOtherPackagesAreIgnored removes
		// it and expects no reload.
		Device.install("com.example.notes", "Notes", null);
	}

	@After
	public void tearDown() {
		// mGoThemeFacade is static, so clearing it keeps one test's facade from reaching the next.
		ThemeGridActivity.mGoThemeFacade = null;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 1000 times with 10 ms sleeps, about ten seconds plus looper time; each
		// round first runs the main looper's pending tasks, where posted results arrive.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checked once more after the loop, so a condition that never held fails the test here.
		assertTrue(done.getAsBoolean());
	}

	ActivityController<ThemeGridActivity> start() throws InterruptedException {
		// setup() takes the activity through create, start and resume; the wait then covers the
		// asynchronous load of Launcher, Blue and Red, and Notes is not among them.
		ActivityController<ThemeGridActivity> main = Robolectric.buildActivity(ThemeGridActivity.class).setup();
		this.main = main.get();
		waitFor(() -> ThemeGridActivity.mGoView.getAdapter().getCount() == 3);
		return main;
	}

	static String text(View row, String id) {
		// Resolves the view id from its resource name in the row's own package at run time, then
		// reads the shown text.
		return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()))).getText().toString();
	}

	static View child(View row, String id) {
		return row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
	}

	@Test
	public void installedThemesAreListedWithPreviewsAndTheCurrentOneMarked() throws Exception {
		start();
		GridView grid = ThemeGridActivity.mGoView;
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			// A null convert view makes the adapter build a fresh row on every call.
			rows[i] = grid.getAdapter().getView(i, null, grid);
		}
		assertEquals("Launcher", text(rows[0], "item_name"));
		assertEquals("Blue", text(rows[1], "item_name"));
		assertEquals("Red", text(rows[2], "item_name"));
		assertEquals(View.VISIBLE, child(rows[0], "current_image").getVisibility());
		assertEquals(View.INVISIBLE, child(rows[1], "current_image").getVisibility());
		// Previews of rows 1 and 2 arrive asynchronously, so their drawables are awaited rather
		// than asserted at once.
		waitFor(() -> ((ImageView) child(rows[1], "item_image")).getDrawable() != null
				&& ((ImageView) child(rows[2], "item_image")).getDrawable() != null);
	}

	/** The next started activity that matches, skipping the others (the loading screen). */
	Intent started(String what) {
		Intent intent;
		// Each call consumes intents from Robolectric's queue of started activities, so intents
		// skipped here are gone for later calls too.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// Matches either an action or an explicit component's class name, so one helper finds
			// both implicit and explicit intents.
			if (what.equals(intent.getAction()) || intent.getComponent() != null
					&& what.equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + what);
	}

	ThemeDetailActivity openDetail(int row) throws InterruptedException {
		GridView grid = ThemeGridActivity.mGoView;
		// The click goes to a freshly built row, so it relies on getView attaching the click
		// handler itself.
		grid.getAdapter().getView(row, null, grid).performClick();
		Intent intent = started(ThemeDetailActivity.class.getName());
		// The detail screen is built from the recorded intent, so it gets exactly the extras the
		// grid sent.
		ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
		// Pages appear only after asynchronous work, hence the wait.
		waitFor(() -> ((ViewGroup) child(detail, "themeDetailScrollLayout")).getChildCount() > 0);
		return detail;
	}

	static View child(Activity activity, String id) {
		return child(activity.getWindow().getDecorView(), id);
	}

	/** Opens the detail screen's menu and taps the item with that text. */
	static void menu(Activity activity, String item) {
		child(activity, "menu_btn").performClick();
		// The menu shows as a popup window whose content is a ListView of labels; items are
		// matched with equals against the text.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				// performItemClick passes the position as the item id as well.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	static int resId(ImageView view) {
		// Robolectric's shadow of the drawable remembers the resource that created it, so dots are
		// told apart by resource id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsShowThePreviewsToSwipeAndTheInfo() throws Exception {
		start();
		ThemeDetailActivity detail = openDetail(1);
		ViewGroup pages = (ViewGroup) child(detail, "themeDetailScrollLayout");
		ViewGroup dots = (ViewGroup) child(detail, "indiactor_view");
		// the first preview is the grid's thumbnail; the other two are pages
		assertEquals(2, pages.getChildCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.go_guide_indicator_cur, resId((ImageView) dots.getChildAt(0)));
		// a swipe to the left goes to the next page
		long t = SystemClock.uptimeMillis();
		int[] xs = {250, 150, 50, 50};
		// Down at x 250, moves to 150 and 50, up at 50, each 10 ms apart: a 200-pixel drag to the
		// left at y 100.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 100, 0));
		}
		// The dots change as soon as the up event is handled, before the scroll animation has run.
		assertEquals(R.drawable.go_guide_indicator_cur, resId((ImageView) dots.getChildAt(1)));
		assertEquals(R.drawable.go_guide_indicator_other, resId((ImageView) dots.getChildAt(0)));
		// A second of main-looper time lets the scroller finish; computeScroll then applies its
		// final position, one page width, which shows page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pages.computeScroll();
		assertTrue(pages.getWidth() > 0);
		assertEquals(pages.getWidth(), pages.getScrollX());
		// a tap on the first dot goes back
		dots.getChildAt(0).performClick();
		assertEquals(R.drawable.go_guide_indicator_cur, resId((ImageView) dots.getChildAt(0)));
		assertTrue(((ImageView) child(pages.getChildAt(1), "detail_item")).getDrawable() != null);

		// Theme info hides the pages and shows the theme_info meta-data that Device.install sets
		// to the label plus " theme"; Preview reverses it.
		menu(detail, "Theme info");
		assertEquals(View.VISIBLE, child(detail, "themeInfo").getVisibility());
		assertEquals("Blue theme", text(detail.getWindow().getDecorView(), "themeInfo"));
		assertEquals(View.GONE, pages.getVisibility());
		menu(detail, "Preview");
		assertEquals(View.GONE, child(detail, "themeInfo").getVisibility());
		assertEquals(View.VISIBLE, pages.getVisibility());
	}

	@Test
	public void applyStartsTheLauncherWithTheThemeAndMarksItCurrent() throws Exception {
		ActivityController<ThemeGridActivity> main = start();
		ThemeDetailActivity detail = openDetail(1);
		child(detail, "select_theme_btn").performClick();
		// The launcher is started with the chosen package in the theme-package extra, and the
		// detail screen closes.
		Intent launcher = started("com.jiubang.ggheart.apps.desks.diy.GoLauncher");
		assertEquals(BLUE, launcher.getStringExtra("theme-package"));
		assertTrue(detail.isFinishing());
		// The current mark is checked after a pause and resume of the grid screen.
		main.pause().resume();
		GridView grid = ThemeGridActivity.mGoView;
		assertEquals(View.VISIBLE, child(grid.getAdapter().getView(1, null, grid), "current_image").getVisibility());
		// the launcher reports another theme
		app.sendBroadcast(new Intent("com.go.jinli.ThemeChanged").putExtra("package", RED));
		// Idling the main looper delivers the broadcast to the registered receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, child(grid.getAdapter().getView(2, null, grid), "current_image").getVisibility());
		assertEquals(RED, ThemeGridActivity.mGoThemeFacade.getCurrGOThemePkgName());
	}

	@Test
	public void uninstallAsksTheSystemAndClosesOnRemovalAndRefreshesTheLists() throws Exception {
		start();
		ThemeDetailActivity detail = openDetail(1);
		menu(detail, "Delete");
		Intent delete = started(Intent.ACTION_DELETE);
		// Deletion is asked of the system with an ACTION_DELETE intent whose data is the package
		// URI.
		assertEquals("package:" + BLUE, delete.getDataString());
		// the system removes the package
		shadowOf(app.getPackageManager()).deletePackage(BLUE);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + BLUE)));
		// The removal broadcast closes the detail screen, drops Blue from the grid to leave two
		// rows, and leaves ThemeCache.themeItems with one entry.
		waitFor(() -> detail.isFinishing() && ThemeGridActivity.mGoView.getAdapter().getCount() == 2
				&& ThemeCache.themeItems.size() == 1);
	}

	/** Opens the online grid from the start screen and waits for that many themes. */
	ActivityController<GoThemeNetGridActivity> openOnline(int themes) throws InterruptedException {
		// The online button only records an intent; the grid is built from it, then awaited until
		// it has that many rows.
		child(main, "btn_online").performClick();
		ActivityController<GoThemeNetGridActivity> net = Robolectric
				.buildActivity(GoThemeNetGridActivity.class, started(GoThemeNetGridActivity.class.getName())).setup();
		waitFor(() -> onlineGrid(net.get()).getAdapter().getCount() == themes);
		return net;
	}

	static GridView onlineGrid(Activity net) {
		return (GridView) child(net, "nice_select_gridview");
	}

	static View row(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void onlineThemesShowTheServersListWithImagesAndKeepIt() throws Exception {
		start();
		ActivityController<GoThemeNetGridActivity> net = openOnline(3);
		GridView grid = onlineGrid(net.get());
		View autumn = row(grid, 0);
		assertEquals("Autumn", text(autumn, "item_name"));
		assertEquals("Snow", text(row(grid, 2), "item_name"));
		assertEquals(View.VISIBLE, child(row(grid, 1), "type_image").getVisibility());
		// The image check waits until ThemeCache.itemMap holds all three themes.
		waitFor(() -> ThemeCache.itemMap.size() == 3);
		assertTrue(((ImageView) child(autumn, "item_image")).getDrawable() instanceof BitmapDrawable);
		// Destroying the screen makes the second open build a new activity, which must again reach
		// exactly three rows.
		net.pause().stop().destroy();
		// opened again: the kept list, each theme once
		openOnline(3);
		assertTrue(ImageLoader.hasCachedThemes(app));
	}

	@Test
	public void downloadShowsProgressFetchesTheApkAndHandsItToTheInstaller() throws Exception {
		// DownloadNotifier keeps a static instance; clearing it makes this download create a new
		// one.
		ReflectionHelpers.setStaticField(DownloadNotifier.class, "instance", null);
		start();
		GridView grid = onlineGrid(openOnline(3).get());
		View autumn = row(grid, 0);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// A click on the download area posts notification 1, hides the button and shows the
		// progress bar at once.
		child(autumn, "download_content").performClick();
		assertTrue(shadowOf(notifications).getNotification(1) != null);
		assertEquals(View.GONE, child(autumn, "download_btn").getVisibility());
		assertEquals(View.VISIBLE, child(autumn, "theme_download_bar").getVisibility());
		// Peeking leaves the intent queued, so getNextStartedActivity below takes the same one.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("Autumn.apk", apk.getName());
		assertEquals(100, ((ProgressBar) child(autumn, "theme_download_bar")).getProgress());
		// An APK is a zip archive, whose first byte is 'P'.
		assertEquals('P', Files.readAllBytes(apk.toPath())[0]);
		// The notification is gone once the installer is offered.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void themesOfferedElsewhereOpenTheMarketOrTheWebPage() throws Exception {
		start();
		GridView grid = onlineGrid(openOnline(3).get());
		// Row 1 (Ocean) opens its market page from the image; row 2 (Snow) opens the server's
		// image address from the download area.
		child(row(grid, 1), "item_image").performClick();
		assertEquals("market://details?id=com.gau.go.launcherex.theme.ocean", started(Intent.ACTION_VIEW).getDataString());
		child(row(grid, 2), "download_content").performClick();
		assertEquals("http://gotheme.vendor.example/gothemes/image/com.gau.go.launcherex.theme.snow",
				started(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void findMoreOpensTheLaunchersStore() throws Exception {
		start();
		ActivityController<GoThemeNetGridActivity> net = openOnline(3);
		child(net.get(), "more_theme_btn").performClick();
		Intent store = started("com.jiubang.ggheart.apps.gowidget.gostore.GoStore");
		// The store gets sort "1" and jinlientrance 1, and isNeedKillGo then returns true.
		assertEquals("1", store.getStringExtra("sort"));
		assertEquals(1, store.getIntExtra("jinlientrance", 0));
		assertTrue(GoThemeFacade.isNeedKillGo(app));
	}

	@Test
	public void packageChangesUpdateBothLists() throws Exception {
		start();
		GridView online = onlineGrid(openOnline(3).get());
		String autumn = "com.gau.go.launcherex.theme.autumn";
		Device.install(autumn, "Autumn", "preview0");
		// Installing Autumn moves it from the online grid to the local one: four local rows and
		// two online, with Ocean first; removing it restores three and three.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + autumn)));
		waitFor(() -> ThemeGridActivity.mGoView.getAdapter().getCount() == 4 && online.getAdapter().getCount() == 2);
		assertEquals("Ocean", text(row(online, 0), "item_name"));
		shadowOf(app.getPackageManager()).deletePackage(autumn);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + autumn)));
		waitFor(() -> ThemeGridActivity.mGoView.getAdapter().getCount() == 3 && online.getAdapter().getCount() == 3);
	}

	@Test
	public void theFacadesOwnScreenSwitchesBetweenTheOnlineAndTheLocalGrid() throws Exception {
		TestGoThemeFacadeActivity screen = Robolectric.buildActivity(TestGoThemeFacadeActivity.class,
				new Intent(app, TestGoThemeFacadeActivity.class)).setup().get();
		// Child 0 of the container is the online view and child 1 the local grid; the two buttons
		// switch which of them is visible.
		ViewGroup container = (ViewGroup) child(screen, "facade_container");
		View hot = container.getChildAt(0);
		GridView local = (GridView) container.getChildAt(1);
		assertEquals(View.VISIBLE, hot.getVisibility());
		assertEquals(View.GONE, local.getVisibility());
		waitFor(() -> onlineGrid(screen).getAdapter().getCount() == 3);
		child(screen, "facade_local_btn").performClick();
		assertEquals(View.GONE, hot.getVisibility());
		assertEquals(View.VISIBLE, local.getVisibility());
		waitFor(() -> local.getAdapter().getCount() == 3);
		assertEquals("Blue", text(row(local, 1), "item_name"));
		child(screen, "facade_hot_btn").performClick();
		assertEquals(View.VISIBLE, hot.getVisibility());
	}

	@Test
	public void aNullListFromTheFacadeEmptiesTheLocalGrids() throws Exception {
		start();
		// A null list is taken as empty, both by the grid screen and by the facade's own screen.
		main.onGoLocalThemesChanged(null);
		assertEquals(0, ThemeGridActivity.mGoView.getAdapter().getCount());
		TestGoThemeFacadeActivity screen = Robolectric.buildActivity(TestGoThemeFacadeActivity.class).setup().get();
		GridView local = (GridView) ((ViewGroup) child(screen, "facade_container")).getChildAt(1);
		screen.onGoLocalThemesChanged(null);
		assertEquals(0, local.getAdapter().getCount());
	}

	/** An app of the host that views addresses of that scheme. */
	void viewer(String pkg, String scheme) throws Exception {
		// Installs a package with no previews and one activity, pkg.View, whose filter takes
		// ACTION_VIEW addresses of the scheme in the default category.
		Device.install(pkg, pkg, null, pkg + ".View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".View"), filter);
	}

	@Test
	public void findMoreFallsBackToTheMarketThenToTheWebPage() throws Exception {
		start();
		ActivityController<GoThemeNetGridActivity> net = openOnline(3);
		// With activity checking on, Robolectric throws ActivityNotFoundException for an intent
		// that no installed activity resolves.
		shadowOf(app).checkActivities(true);
		// Without the launcher the market search is opened; once the market app is gone as well,
		// the web page.
		shadowOf(app.getPackageManager()).deletePackage(LAUNCHER);
		viewer("com.example.market", "market");
		viewer("com.example.browser", "http");
		child(net.get(), "more_theme_btn").performClick();
		assertEquals("market://search?q=launcher theme", started(Intent.ACTION_VIEW).getDataString());
		shadowOf(app.getPackageManager()).deletePackage("com.example.market");
		child(net.get(), "more_theme_btn").performClick();
		assertEquals("http://theme.store.example/xuan/xuanList.php?fr=golauncherxuan", started(Intent.ACTION_VIEW).getDataString());
		// Unlike in findMoreOpensTheLaunchersStore, isNeedKillGo is false here.
		assertTrue(!GoThemeFacade.isNeedKillGo(app));
	}

	@Test
	public void theKeptListIsShownWithoutItsInstalledThemes() throws Exception {
		// The kept file lists Kept and Blue; Blue is installed, so only Kept is shown and the grid
		// holds one row.
		Files.write(new File(app.getFilesDir(), "gothemes.json").toPath(), ("[{\"name\":\"Kept\",\"url\":\"com.example.kept\","
				+ "\"state\":7,\"extras\":{}},{\"name\":\"Blue\",\"url\":\"" + BLUE + "\",\"state\":8,\"extras\":{}}]").getBytes());
		start();
		GridView grid = onlineGrid(openOnline(1).get());
		assertEquals("Kept", text(row(grid, 0), "item_name"));
	}

	@Test
	public void changesOfOtherPackagesAreIgnored() throws Exception {
		start();
		// Compared by identity: the same object afterwards means the cache was not reloaded.
		Object loaded = ThemeCache.loadedItems;
		Device.install("com.example.game", "Game", null);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loaded == ThemeCache.loadedItems);
	}

	@Test
	public void closingTheStartScreenReleasesTheFacadesReceiver() throws Exception {
		// The start screen is destroyed first, so a theme package added afterwards must not cause
		// a reload.
		start().pause().stop().destroy();
		Object loaded = ThemeCache.loadedItems;
		Device.install(BLUE + "2", "Blue 2", "preview0");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + BLUE + "2")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loaded == ThemeCache.loadedItems);
	}
}
