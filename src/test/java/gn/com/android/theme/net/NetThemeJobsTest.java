/*
 * Drives the online store from the launcher's second tab through list pages, previews, download,
 * apply and delete, and then checks the rules beneath: the bridge's answers, category and link
 * parsing, downloads that end after their state is lost, and the custom ranged-download path
 * against a local HttpServer. A page step is played as url() to read where the app sent the view,
 * get() to fetch it, calls() to pull each data-action's arguments from the HTML, and exec() to
 * make the call and wait for the callback script. Download steps chain preview, button,
 * downloadId, fetch and complete, and row() reads the outcome from the theme table. Static state
 * shared across tests is reset in setUp.
 */
package gn.com.android.theme.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import gn.com.android.theme.Device;
import gn.com.android.theme.R;
import gn.com.android.theme.ThemeGridActivity;
import gn.com.android.theme.download.DownloadItemInfo;
import gn.com.android.theme.download.NetThemeDownLoadManager;
import gn.com.android.theme.download.NetThemeDownloaderSystem;
import gn.com.android.theme.module.IDownloadCallback;
import gn.com.android.theme.provider.NetDLThemeModel;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The online store's jobs, from the launcher screen against the stand-in server. The web view
 * renders nothing here: the test fetches each page the view is sent to, plays the page's load, and
 * makes the page's calls into the app through the Cordova bridge entry; the system DownloadManager
 * only records requests, so the test fetches the package and reports completion.
 */
@RunWith(RobolectricTestRunner.class)
public class NetThemeJobsTest {
	/**
	 * Identify values of the three store themes; the first list page shows them in the order
	 * Green, Red, Blue.
	 */
	static final String GREEN = "1357000000003", RED = "1357000000002", BLUE = "1357000000001";
	static Application app;
	/**
	 * Static, so callback ids stay unique across every exec call in the process.
	 */
	static int sCallback;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.prepare();
		Device.startServer();
		// Unregistering slots 1 to 3 leaves no screen from an earlier test receiving plugin
		// callbacks.
		for (int slot = 1; slot <= 3; slot++) {
			NetThemeUtil.unregisterCallbackPlugin(slot);
		}
		// the downloader is a process-wide singleton: each test is a new process
		NetThemeDownloaderSystem.getHashMapDownload().clear();
		// Clearing this field through reflection keeps the singleton from reusing an operator it
		// made during an earlier test.
		ReflectionHelpers.setField(NetThemeDownloaderSystem.getInstance(), "mDbOperator", null);
	}

	// ---- the device and the page, as the host would play them ----

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 tries 10 ms apart, about five seconds, idling the main looper each time so
		// posted callbacks can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static void online(boolean on) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Offline leaves no active network at all; online is a connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String url(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page the view was sent to has loaded. */
	static void loaded(WebView web) {
		String url = url(web);
		// Started, then progress 100, then finished: the order a real WebView reports a load in.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	/** The arguments (JSON arrays) of a page's calls of action. */
	static List<String> calls(String html, String action) {
		List<String> args = new ArrayList<String>();
		// The action must come right before its single-quoted args, so the arguments cannot
		// contain a single quote.
		Matcher m = Pattern.compile("data-action=\"" + action + "\" data-args='([^']*)'").matcher(html);
		while (m.find()) {
			args.add(m.group(1));
		}
		return args;
	}

	static List<String> titles(String html) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (String args : calls(html, "startpreactivity")) {
			// Index 1 of a preview call's arguments is the title; index 0 is the identify, as
			// preview() reads it.
			titles.add(new JSONArray(args).getString(1));
		}
		return titles;
	}

	/** The page's script calls the app: returns the script the app sends back to the page. */
	static String exec(CordovaWebView web, String action, String args) throws Exception {
		String id = "cb" + (++sCallback);
		// The app answers by loading a callbackFromNative script with this id into the view, so
		// the wait watches the view's last address.
		web.exec("NetThemePlugin", action, args, id);
		String prefix = "javascript:cordova.callbackFromNative(\"" + id + "\",";
		waitFor(() -> url(web) != null && url(web).startsWith(prefix));
		// What is returned is the script after the id, starting with the result values, e.g.
		// "true,1,true,false);".
		return url(web).substring(prefix.length());
	}

	static <T extends android.app.Activity> T started(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		// The component check fails fast when the app started another screen, before building that
		// one with its own intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher screen with its online tab selected and the store page loaded. */
	static ThemeGridActivity store() {
		ThemeGridActivity a = Robolectric.buildActivity(ThemeGridActivity.class).setup().get();
		// Selecting navigation item 1 shows the online tab and sends the web view to the store
		// page.
		a.getActionBar().setSelectedNavigationItem(1);
		idle();
		// Anything started while the tab loaded is dropped, so started() sees only what the test
		// itself triggers.
		shadowOf(app).clearNextStartedActivities();
		return a;
	}

	static NetThemeListActivity list(int which) throws Exception {
		CordovaWebView web = store().findViewById(R.id.webView);
		// which picks among the page's list calls: 0 is the first category list, 1 the topic page.
		exec(web, "startlistactivity", calls(get(url(web)), "startlistactivity").get(which));
		return started(NetThemeListActivity.class);
	}

	/** The preview of a theme, opened from the store page. */
	static NetThemePreActivity preview(String identify) throws Exception {
		CordovaWebView web = store().findViewById(R.id.webView);
		for (String args : calls(get(url(web)), "startpreactivity")) {
			if (new JSONArray(args).getString(0).equals(identify)) {
				// The plugin's answer begins with true when it accepted the preview call.
				assertTrue(exec(web, "startpreactivity", args).startsWith("true,"));
				return started(NetThemePreActivity.class);
			}
		}
		// No preview call on the page carries this identify.
		throw new AssertionError(identify);
	}

	static int visibility(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static ShadowDownloadManager downloads() {
		return shadowOf(app.getSystemService(DownloadManager.class));
	}

	static long downloadId(String identify) {
		return NetThemeDownloaderSystem.getInstance().queryDownloadId(identify);
	}

	/** The system downloads the request's package into its destination: the given share of it, or all. */
	static File fetch(long id, int percent) throws Exception {
		DownloadManager.Request request = downloads().getRequest(id);
		byte[] body = new URL(shadowOf(request).getUri().toString()).openStream().readAllBytes();
		File file = new File(shadowOf(request).getDestination().getPath());
		// The share is rounded up: a 1001 byte body at 50% gives (50050 + 99) / 100 = 501 bytes.
		int length = (body.length * percent + 99) / 100;
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(body, 0, length);
		}
		// Total and bytes so far go on the shadow request, where the app's progress query reads
		// them.
		shadowOf(request).setTotalSize(body.length);
		shadowOf(request).setBytesSoFar(length);
		// Notifying the download's content URI lets the app's observer read the new progress.
		app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
		idle();
		return file;
	}

	/** The system reports the end of a download. */
	static void complete(long id, int status) {
		// The status is set before the broadcast, so the receiver sees the final state.
		shadowOf(downloads().getRequest(id)).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
	}

	/** The theme's row in the theme table (identify, path), or null. */
	static String[] row(String identify) {
		try (Cursor c = app.getContentResolver().query(ThemeModel.Columns.CONTENT_URI,
				ThemeModel.Columns.THEME_QUERY_COLUMNS, "identify=?", new String[] { identify }, null)) {
			return c.moveToFirst() ? new String[] { c.getString(1), c.getString(4) } : null;
		}
	}

	/** A preview whose theme was downloaded through its download button. */
	static NetThemePreActivity downloaded(String identify) throws Exception {
		NetThemePreActivity pa = preview(identify);
		pa.findViewById(R.id.btn_download).performClick();
		long id = downloadId(identify);
		// The whole package is fetched before success is reported, so the app finds a complete
		// file.
		fetch(id, 100);
		complete(id, DownloadManager.STATUS_SUCCESSFUL);
		return pa;
	}

	// ---- the jobs ----

	@Test
	public void store_loadsThePageShowsFailureAndRetries() throws Exception {
		ThemeGridActivity a = store();
		CordovaWebView web = a.findViewById(R.id.webView);
		String url = url(web);
		// The store address carries the params and pt values.
		assertTrue(url, url.startsWith(NetThemeUtil.sLoadUrl + "?params=") && url.contains("&pt="));
		assertEquals(View.VISIBLE, visibility(a, R.id.list_loading));
		assertFalse(calls(get(url), "startlistactivity").isEmpty());
		loaded(web);
		assertEquals(View.GONE, visibility(a, R.id.list_loading));
		assertEquals(View.VISIBLE, web.getVisibility());

		online(false);
		// An offline error followed by progress to 100 must leave the failure image up rather than
		// the page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", url);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 80);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		ImageView failure = a.findViewById(R.id.transimageView);
		assertEquals(View.VISIBLE, failure.getVisibility());
		assertEquals(R.drawable.net_load_fail, shadowOf(failure.getDrawable()).getCreatedFromResId());
		online(true);
		// Sending the view elsewhere first lets the next check prove that the tap loaded the store
		// address again.
		web.loadUrl("about:blank");
		failure.performClick();
		assertEquals(url, url(web));
		assertEquals(View.VISIBLE, visibility(a, R.id.list_loading));
	}

	@Test
	public void store_sendsTheDevicesRomVersion() throws Exception {
		// The overridden system property is expected in the URL twice.
		ShadowSystemProperties.override("ro.gn.gnromvernumber", "GIONEE ROM4.2.1");
		String url = url(store().findViewById(R.id.webView));
		assertTrue(url, url.contains("_android4.0.4_ROM4.2.1_") && url.endsWith("_3.3_ROM4.2.1"));
	}

	@Test
	public void lists_categoriesOrdersAndTopics() throws Exception {
		NetThemeListActivity la = list(0);
		Spinner spinner = la.findViewById(R.id.net_theme_spinner);
		// Four entries: "all" plus the three categories the server returns, as
		// categories_parsedFromTheServerOrNone counts.
		waitFor(() -> spinner.getAdapter().getCount() == 4 && spinner.isEnabled());
		assertEquals(app.getString(R.string.net_all), spinner.getAdapter().getItem(0));
		assertEquals("Scenery", spinner.getAdapter().getItem(1));
		CordovaWebView web = la.findViewById(R.id.webView);
		assertEquals(Arrays.asList("Green Leaf", "Red Cat", "Blue Sky"), titles(get(url(web))));

		spinner.setSelection(1);
		idle();
		// Choosing the first category filters by tid=1 and keeps the default orderby=id.
		assertTrue(url(web), url(web).contains("&tid=1&orderby=id&pt="));
		la.findViewById(R.id.gn_net_hot_btn).performClick();
		// The hot button switches the order to orderby=down while keeping the category.
		assertTrue(url(web), url(web).contains("&tid=1&orderby=down&pt="));
		assertEquals(Arrays.asList("Blue Sky", "Green Leaf"), titles(get(url(web))));

		NetThemeListActivity topic = list(1);
		// A topic page takes its title from the call, and the list title is hidden.
		assertEquals("Editor picks", topic.getTitle());
		assertEquals(View.GONE, visibility(topic, R.id.net_theme_list_title));
		assertEquals(Arrays.asList("Green Leaf", "Red Cat"), titles(get(url(topic.findViewById(R.id.webView)))));
	}

	@Test
	public void preview_fromAListPageWithTheButtonThatFits() throws Exception {
		NetThemeListActivity la = list(0);
		CordovaWebView web = la.findViewById(R.id.webView);
		// The second preview call on the list page is Red Cat's, so its preview URL names Green as
		// previous and Blue as next.
		exec(web, "startpreactivity", calls(get(url(web)), "startpreactivity").get(1));
		NetThemePreActivity pa = started(NetThemePreActivity.class);
		assertEquals("Red Cat", pa.getTitle());
		String url = url(pa.findViewById(R.id.webView));
		assertTrue(url, url.startsWith("http://theme.vendor.example/preview?id=" + RED + "&prev=" + GREEN + "&next=" + BLUE + "&pt="));
		assertTrue(get(url).contains("<h1>Red Cat</h1>"));
		assertEquals(View.VISIBLE, visibility(pa, R.id.btn_download));
		// A theme not yet downloaded shows the download button and hides the tools.
		assertEquals(View.GONE, visibility(pa, R.id.pre_tools));
	}

	@Test
	public void previousNext_followTheNavigationLink() throws Exception {
		NetThemePreActivity pa = preview(GREEN);
		// Green is first, so only turning right is open.
		assertFalse(shadowOf(pa).getOptionsMenu().findItem(R.id.menu_left).isEnabled());
		assertTrue(shadowOf(pa).getOptionsMenu().findItem(R.id.menu_right).isEnabled());
		assertTrue(shadowOf(pa).clickMenuItem(R.id.menu_right));
		CordovaWebView web = pa.findViewById(R.id.webView);
		// Turning asks the server for the next page with pam=next; the answer holds a nav link
		// rather than a new preview.
		assertTrue(url(web), url(web).contains("&pam=next&pt="));
		Matcher link = Pattern.compile("id=\"nav\" href=\"([^\"]*)\"").matcher(get(url(web)));
		assertTrue(link.find());
		// Following the link lets the app parse its fields, which set the title, the address and
		// both turn items.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		assertEquals("Red Cat", pa.getTitle());
		assertTrue(url(web), url(web).startsWith("http://theme.vendor.example/preview?id=" + RED + "&prev=" + GREEN + "&next=" + BLUE + "&pt="));
		assertTrue(shadowOf(pa).getOptionsMenu().findItem(R.id.menu_left).isEnabled());
		assertTrue(shadowOf(pa).getOptionsMenu().findItem(R.id.menu_right).isEnabled());
	}

	@Test
	public void previousNext_tappedTwiceAsksForOnePage() throws Exception {
		NetThemePreActivity pa = preview(GREEN);
		shadowOf(pa).clickMenuItem(R.id.menu_right);
		shadowOf(pa).clickMenuItem(R.id.menu_right);
		String url = url(pa.findViewById(R.id.webView));
		// Two quick taps must leave one pam and one pt in the URL, not parameters appended twice.
		assertTrue(url, url.indexOf("&pam=") == url.lastIndexOf("&pam=") && url.indexOf("&pt=") == url.lastIndexOf("&pt="));
	}

	@Test
	public void download_progressCompletionAndCancel() throws Exception {
		NetThemePreActivity pa = preview(BLUE);
		pa.findViewById(R.id.btn_download).performClick();
		assertEquals(View.VISIBLE, visibility(pa, R.id.btn_cancle));
		long id = downloadId(BLUE);
		// The request asks for the package named by Blue's identify.
		assertEquals("http://theme.vendor.example/package/" + BLUE + ".gnz", shadowOf(downloads().getRequest(id)).getUri().toString());
		fetch(id, 50);
		// At half the bytes the bar shows 50%.
		assertEquals("50%", ((TextView) pa.findViewById(R.id.progress_txt)).getText().toString());
		assertEquals(View.VISIBLE, visibility(pa, R.id.download_bar));
		File file = fetch(id, 100);
		// Packages are saved in the SD theme directory.
		assertEquals(new File(StaticUtils.CURRENT_SDCARD_THEME_PATH), file.getParentFile());
		complete(id, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(View.VISIBLE, visibility(pa, R.id.btn_apply));
		// A successful end records the file's path in the theme table and offers apply.
		assertEquals(file.getPath(), row(BLUE)[1]);

		NetThemePreActivity other = preview(GREEN);
		other.findViewById(R.id.btn_download).performClick();
		long second = downloadId(GREEN);
		File part = fetch(second, 30);
		// Cancelling deletes the partial file, drops the request from the download manager, brings
		// back the download button and adds no row.
		other.findViewById(R.id.btn_cancle).performClick();
		assertFalse(part.exists());
		assertNull(downloads().getRequest(second));
		assertEquals(View.VISIBLE, visibility(other, R.id.btn_download));
		assertNull(row(GREEN));
	}

	@Test
	public void applyDownloaded_asTheLocalApply() throws Exception {
		NetThemePreActivity pa = downloaded(RED);
		pa.findViewById(R.id.btn_apply).performClick();
		// Applying a downloaded theme takes the local apply path: the identify preference changes
		// and the package is copied.
		waitFor(() -> RED.equals(StaticFunctionUtil.readCurrentPreference(pa)));
		assertTrue(new File("/data/misc/gionee/theme/zip/theme.gnz").exists());
	}

	@Test
	public void deleteDownloaded_refusesTheCurrentTheme() throws Exception {
		NetThemePreActivity pa = downloaded(GREEN);
		String path = row(GREEN)[1];
		// Writing Green's identify as the preference makes it the theme in use, so deleting it is
		// refused with a toast.
		StaticFunctionUtil.writePreference(pa, StaticUtils.SHAREPREFERENCE, "identify", GREEN);
		pa.findViewById(R.id.btn_delete).performClick();
		assertEquals(app.getString(R.string.delete_alert_current), ShadowToast.getTextOfLatestToast());
		assertNotNull(row(GREEN));

		// With Blue as current, the delete asks for confirmation; accepting it removes the row and
		// the file and closes the preview.
		StaticFunctionUtil.writePreference(pa, StaticUtils.SHAREPREFERENCE, "identify", BLUE);
		pa.findViewById(R.id.btn_delete).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(row(GREEN));
		assertFalse(new File(path).exists());
		assertTrue(pa.isFinishing());
	}

	@Test
	public void networkState_answersThePage() throws Exception {
		CordovaWebView web = store().findViewById(R.id.webView);
		assertEquals("true,1,true,false);", exec(web, "getconnectioninfo", "[]"));
		online(false);
		// Offline, the first value turns false and the second changes from 1 to 2.
		assertEquals("false,2,true,false);", exec(web, "getconnectioninfo", "[]"));
	}

	@Test
	public void plugin_previewAskedWithNoScreenToOpenIt() throws Exception {
		// A plugin made alone has no screen to open a preview, so it answers with no result.
		PluginResult result = new NetThemePlugin().execute("startpreactivity", new JSONArray("[\"1\",\"t\",\"u\",\"d\"]"), "cb");
		assertEquals(PluginResult.Status.NO_RESULT, result.getStatus());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void animation_withoutTheSnapshotView() {
		WebView web = new WebView(app) {
			@Override
			public Bitmap getDrawingCache() { // the page as drawn on a device
				return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			}
		};
		// No snapshot view is passed, yet the animation must still be set on the web view.
		NetThemeUtil.startAnimation(web, null, app);
		assertNotNull(web.getAnimation());
	}

	@Test
	public void categories_parsedFromTheServerOrNone() {
		NetThemeDataSource source = new NetThemeDataSource();
		@SuppressWarnings("unchecked")
		List<NetThemeCatagoryItem> types = (List<NetThemeCatagoryItem>) source.postHttpJson(NetThemeUtil.sBaseUrl);
		assertEquals(3, types.size());
		assertEquals("3", types.get(2).getId());
		assertEquals("简约", types.get(2).mName);
		// Both of these addresses give null rather than a list.
		assertNull(source.postHttpJson("http://theme.vendor.example/index/none"));
		assertNull(source.postHttpJson("http://theme.vendor.example/list"));
	}

	@Test
	public void categories_retryListsThemOnce() throws Exception {
		NetThemeListActivity la = list(0);
		Spinner spinner = la.findViewById(R.id.net_theme_spinner);
		waitFor(() -> spinner.getAdapter().getCount() == 4);
		Object before = NetThemeModel.getInstance().getCatagoryList();
		// Tapping the failure image fetches the categories again and replaces the model's list
		// object.
		la.findViewById(R.id.transimageView).performClick();
		waitFor(() -> NetThemeModel.getInstance().getCatagoryList() != before);
		// The short sleep and idle let the new list reach the spinner before it is counted.
		Thread.sleep(100);
		idle();
		// Still four, so the retry replaced the entries rather than adding to them.
		assertEquals(4, spinner.getAdapter().getCount());
		spinner.setSelection(1);
		idle();
		spinner.setSelection(3);
		idle();
		// The third category maps to tid=3, its id from the server.
		assertTrue(url(la.findViewById(R.id.webView)).contains("&tid=3&"));
	}

	@Test
	public void list_fromABrowserParameterWithoutTopic() throws Exception {
		Intent intent = new Intent(app, NetThemeListActivity.class).putExtra("parameter",
				"open('x', 'null', 'browser', 'http://theme.vendor.example/list?from=web')");
		NetThemeListActivity la = Robolectric.buildActivity(NetThemeListActivity.class, intent).setup().get();
		Spinner spinner = la.findViewById(R.id.net_theme_spinner);
		waitFor(() -> spinner.getAdapter().getCount() == 4);
		String url = url(la.findViewById(R.id.webView));
		// The base address keeps its query, with source=browser and params appended.
		assertTrue(url, url.startsWith("http://theme.vendor.example/list?from=web&source=browser&params="));
		assertEquals(3, titles(get(url)).size());
	}

	@Test
	public void previewLink_parsedOrIgnored() throws Exception {
		NetThemePreActivity pa = preview(BLUE);
		CordovaWebView web = pa.findViewById(R.id.webView);
		// A link with only an id is ignored, and the title stays Blue Sky.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://theme.vendor.example/preview?id=1");
		assertEquals("Blue Sky", pa.getTitle());
		// A full link carries an escaped title, next=0 and its own download address.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://theme.vendor.example/preview?id=" + RED
				+ "&prev=" + GREEN + "&next=0&nav=1&title=\\u7ea2\\u732b&downloadurl=http://theme.vendor.example/package/"
				+ RED + ".gnz&identify=" + RED);
		// The escaped title is decoded, and next=0 disables turning right.
		assertEquals("红猫", pa.getTitle());
		assertFalse(shadowOf(pa).getOptionsMenu().findItem(R.id.menu_right).isEnabled());
		pa.findViewById(R.id.btn_download).performClick();
		// The download uses the address taken from the link.
		assertEquals("http://theme.vendor.example/package/" + RED + ".gnz",
				shadowOf(downloads().getRequest(downloadId(RED))).getUri().toString());
	}

	@Test
	public void preview_newIntentShowsTheNewTheme() throws Exception {
		NetThemePreActivity pa = preview(BLUE);
		String preurl = "http://theme.vendor.example/preview?id=" + RED + "&prev=" + GREEN + "&next=" + BLUE;
		// A new intent on an open preview switches it to the intent's theme and address.
		pa.onNewIntent(new Intent(app, NetThemePreActivity.class).putExtra("identify", RED).putExtra("title", "Red Cat")
				.putExtra("preurl", preurl).putExtra("downloadurl", "x"));
		assertEquals("Red Cat", pa.getTitle());
		assertTrue(url(pa.findViewById(R.id.webView)).startsWith(preurl + "&pt="));
	}

	@Test
	public void download_reopenedWhileRunningThenFailed() throws Exception {
		preview(GREEN).findViewById(R.id.btn_download).performClick();
		long id = downloadId(GREEN);
		NetThemePreActivity again = preview(GREEN);
		// A second preview of a running download shows the bar and hides the download button.
		assertEquals(View.VISIBLE, visibility(again, R.id.download_bar));
		assertEquals(View.GONE, visibility(again, R.id.btn_download));
		File part = fetch(id, 40);
		assertEquals("40%", ((TextView) again.findViewById(R.id.progress_txt)).getText().toString());
		// A failed end shows the failure toast, deletes the partial file, brings back the button
		// and adds no row.
		complete(id, DownloadManager.STATUS_FAILED);
		assertEquals(app.getString(R.string.net_download_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(part.exists());
		assertEquals(View.VISIBLE, visibility(again, R.id.btn_download));
		assertNull(row(GREEN));
	}

	/** The process restarted (memory lost, saved ids kept) before the ends came; the card is gone at an end. */
	@Test
	public void download_endAfterARestartOrWithoutTheCard() throws Exception {
		preview(RED).findViewById(R.id.btn_download).performClick();
		long red = downloadId(RED);
		preview(GREEN).findViewById(R.id.btn_download).performClick();
		long green = downloadId(GREEN);
		// Both static maps are emptied to play the lost memory, while the download manager's
		// shadow keeps the requests.
		NetThemeDownloaderSystem.getHashMapDownload().clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(NetThemeDownloaderSystem.class, "sHaMapDownloadId")).clear();
		NetThemePreActivity pa = preview(GREEN);
		complete(green, DownloadManager.STATUS_FAILED);
		assertEquals(app.getString(R.string.net_download_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(pa, R.id.btn_download));
		// The downloader forgets Green after its failed end.
		assertFalse(NetThemeDownloaderSystem.getInstance().isExistsDownload(GREEN));
		fetch(red, 100);
		complete(red, DownloadManager.STATUS_SUCCESSFUL);
		// Red still lands in the theme table after a successful end, and the downloader forgets
		// it.
		assertNotNull(row(RED));
		assertFalse(NetThemeDownloaderSystem.getInstance().isExistsDownload(RED));

		NetThemePreActivity blue = preview(BLUE);
		blue.findViewById(R.id.btn_download).performClick();
		long id = downloadId(BLUE);
		fetch(id, 100);
		// With the storage volume list reset before success, the bar still hides and the download
		// record is still removed.
		shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
		complete(id, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(View.GONE, visibility(blue, R.id.download_bar));
		assertFalse(NetThemeDownloaderSystem.getInstance().isExistsDownload(BLUE));
	}

	// ---- the custom download path (NetThemeDownLoadManager) ----

	/** Serves body from the Range asked; "/hold" counts hold down once and answers when it reaches 0. */
	static HttpServer rangeServer(byte[] body, CountDownLatch hold) throws Exception {
		// Port 0 takes a free port; a cached pool keeps a held request from blocking the others.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.setExecutor(Executors.newCachedThreadPool());
		s.createContext("/", ex -> {
			try {
				// With a count of 2, the first /hold request lowers it to 1 and waits until the
				// test counts it down again.
				if (ex.getRequestURI().getPath().equals("/hold")) {
					hold.countDown();
					hold.await();
				}
			} catch (InterruptedException e) {
			}
			// Every request must carry Range; digits only are kept, so "bytes=3000-" gives 3000.
			int from = Integer.parseInt(ex.getRequestHeaders().getFirst("Range").replaceAll("\\D", ""));
			// From byte 0 the answer is 200, otherwise 206, and the length is what remains: 8000 -
			// 3000 = 5000.
			ex.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
			ex.getResponseBody().write(body, from, body.length - from);
			ex.close();
		});
		s.start();
		return s;
	}

	/** A download on the custom path, the downloader the factory's other setting takes. */
	static void custom(String identify, String url, long partlen, IDownloadCallback callback) {
		DownloadItemInfo info = new DownloadItemInfo();
		info.mIdentify = info.mTitle = identify;
		info.mUrl = url;
		// The file goes in the SD theme directory under the identify's name; partlen is how many
		// bytes are already there.
		info.mPath = StaticUtils.CURRENT_SDCARD_THEME_PATH + identify + ".gnz";
		info.mPartlen = partlen;
		NetThemeDownLoadManager.getInstance().addDownload(info, callback);
	}

	/** A resumed download keeps the whole size on record, which the next resume and the end check read. */
	@Test
	public void customDownload_resumeKeepsTheWholeSize() throws Exception {
		byte[] body = new byte[8000];
		HttpServer server = rangeServer(body, null);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p";
		// 3000 of the 8000 bytes are already on disk.
		Files.write(Paths.get(StaticUtils.CURRENT_SDCARD_THEME_PATH + BLUE + ".gnz"), Arrays.copyOf(body, 3000));
		ContentValues values = new ContentValues();
		values.put("identify", BLUE);
		values.put("path", StaticUtils.CURRENT_SDCARD_THEME_PATH + BLUE + ".gnz");
		values.put("total", body.length);
		// The download row records the whole size, 8000, against Blue's identify and path.
		app.getContentResolver().insert(NetDLThemeModel.DownloadColumns.CONTENT_URI, values);
		NetThemeDownLoadManager m = NetThemeDownLoadManager.getInstance();
		m.setContext(app);
		List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
		// The first callback pauses the download, so it stops after its first report and must be
		// resumed.
		custom(BLUE, url, 3000, (state, percent) -> {
			if (states.isEmpty()) {
				m.pauseDownload(BLUE);
			}
			states.add(state);
		});
		waitFor(() -> !states.isEmpty());
		idle();
		// After the pause the record still gives the whole size, not the 3000 bytes held.
		assertEquals(body.length, m.queryDownloadTotal(BLUE));
		m.resumeDownload(BLUE);
		// A download is over once it leaves the current-download map.
		waitFor(() -> !NetThemeDownLoadManager.getmCurrentDownload().containsKey(BLUE));
		// The resumed download ends by reporting this state code.
		assertTrue(states.contains(20121222));
		server.stop(0);
	}

	/** A refused connection ends as failed; while another download runs, losing the network still stops it. */
	@Test
	public void customDownload_failedConnectionEndsAndTheOthersStayWatched() throws Exception {
		CountDownLatch hold = new CountDownLatch(2);
		HttpServer server = rangeServer(new byte[8000], hold);
		NetThemeDownLoadManager.getInstance().setContext(app);
		List<Integer> held = Collections.synchronizedList(new ArrayList<Integer>());
		List<Integer> refused = Collections.synchronizedList(new ArrayList<Integer>());
		// Green's request goes to /hold and waits at the server.
		custom(GREEN, "http://127.0.0.1:" + server.getAddress().getPort() + "/hold", 0, (state, p) -> held.add(state));
		// Nothing listens on port 1, so Red's connection is refused.
		custom(RED, "http://127.0.0.1:1/p", 0, (state, p) -> refused.add(state));
		waitFor(() -> refused.contains(20121223));
		assertFalse(NetThemeDownLoadManager.getmCurrentDownload().containsKey(RED));
		// Count 1 shows that Green's request has reached the server and is waiting.
		waitFor(() -> hold.getCount() == 1);

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Both network types are marked disconnected before the connectivity broadcast, which the
		// downloader watches.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Releasing the hold lets Green's response go out after the network loss.
		hold.countDown();
		waitFor(() -> !NetThemeDownLoadManager.getmCurrentDownload().containsKey(GREEN));
		// Green reports only the same state code that Red's refused connection gave.
		assertEquals(Arrays.asList(20121223), held);
		server.stop(0);
	}

	/** Each download's notification opens the preview of its own theme. */
	@Test
	public void customDownload_eachNotificationOpensItsTheme() throws Exception {
		NetThemeDownLoadManager m = NetThemeDownLoadManager.getInstance();
		m.setContext(app);
		m.initNotification("Red Cat", null, RED, "p", "u");
		// Blue's content intent is sent after Red's notification was made, and it must still open
		// Blue's preview.
		m.initNotification("Blue Sky", null, BLUE, "p", "u").contentIntent.send();
		assertEquals(BLUE, shadowOf(app).getNextStartedActivity().getStringExtra("identify"));
	}
}
