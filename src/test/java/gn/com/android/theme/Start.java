package gn.com.android.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Starts the program the way Android does, with Robolectric as the host:
 * mvn test -Dtest=Start [-Dprops=ro.go.launcher.support=yes] [-Dstaging=true]
 * The device is prepared before the Application is created (see DeviceApplication), then the
 * launcher activity gets its launch intent, then the activities it starts. Each screen's visible
 * views are printed and saved as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.DeviceApplication.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The program's Application, on a device that is prepared before it starts. */
	public static class DeviceApplication extends ThemeApplication {
		@Override
		public void onCreate() {
			try {
				String props = System.getProperty("props", "");
				for (String prop : props.split(",")) {
					if (prop.contains("=")) {
						ShadowSystemProperties.override(prop.substring(0, prop.indexOf('=')),
								prop.substring(prop.indexOf('=') + 1));
					}
				}
				Device.prepare(this, Boolean.getBoolean("staging"));
				// the firmware's theme in use on a new device: its system theme
				Settings.System.putString(getContentResolver(), Firmware.SystemSettings.THEME_PACKAGE_KEY,
						"/system/app/classic.gnz");
				Device.startServer();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			super.onCreate();
		}
	}

	/**
	 * The launch: the launcher activity from its launch intent, then the loading screen it opens;
	 * the loading screen covers it, so it is paused and stopped (saving its state) as Android does,
	 * until the loading screen closes and it comes back to the front.
	 */
	public static ActivityController<ThemeGridActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<ThemeGridActivity> main = Robolectric
				.buildActivity(ThemeGridActivity.class, launch).setup();
		show("main", main.get());
		Intent started = shadowOf(app).getNextStartedActivity();
		ActivityController<ThemeGirdLoadActivity> loading = Robolectric
				.buildActivity(ThemeGirdLoadActivity.class, started).setup();
		show("loading", loading.get());
		main.pause().saveInstanceState(new Bundle()).stop();
		idle(4000);
		if (loading.get().isFinishing()) {
			System.out.println("== the loading screen closed");
			loading.pause().stop().destroy();
		}
		main.restart().start().resume().visible();
		idle(2000);
		return main;
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void start() throws Exception {
		if (System.getProperty("props", "").contains("ro.go.launcher.support=yes")) {
			Device.installLauncher();
		}
		ActivityController<ThemeGridActivity> main = launch();
		show("main", main.get());
		main.get().getActionBar().setSelectedNavigationItem(1);
		idle(3000);
		WebView web = (WebView) main.get().findViewById(R.id.webView);
		if (web != null && shadowOf(web).getLastLoadedUrl() != null) {
			// the host's web view renders nothing: the start fetches the page and plays its load
			String url = shadowOf(web).getLastLoadedUrl();
			try (InputStream in = new URL(url).openStream()) {
				String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("== page " + url + "\n" + page.replaceAll("(?s)<script.*?</script>", "")
						.replaceAll("<[^>]*>", " ").replaceAll("[ \t]+", " ").replaceAll("\\s*\n+", "\n").trim());
			}
			shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			idle(1000);
		}
		show("main-tab2", main.get());
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("started: " + next);
		}
	}

	/** Prints the visible views of the screen with their texts, and saves it as a PNG. */
	public static void show(String name, Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = null;
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			// the frames that the host would draw, so that scrolls and animations run to their end
			bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			for (int i = 0; i < 60; i++) {
				root.draw(new Canvas(bitmap));
				idle(20);
			}
		}
		System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? ", finishing" : "") + ")");
		print(root, "  ");
		if (bitmap != null) {
			File png = new File("target/screen-" + name + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.out.println("   saved " + png);
		}
	}

	private static void print(View view, String indent) {
		// the host's web view has no size: it is listed with the address of its page
		if (view.getVisibility() != View.VISIBLE
				|| !(view.getGlobalVisibleRect(new Rect()) || view instanceof WebView)) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof WebView) {
			line.append(" ").append(shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
