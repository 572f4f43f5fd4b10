package gn.com.android.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import stubserver.StubServer;
import stubserver.ThemePackages;

/**
 * Plays the device for the start and the tests: the SD card mounted at /storage/sdcard0, its theme
 * folder and /system/app holding theme packages built from the plain files in stubs/themes, the
 * firmware's folders, and the stand-in server on loopback port 80.
 */
public class Device {
	public static final File STUBS = new File("stubs");
	public static final String LAUNCHER = "com.gau.go.launcherex.os";
	public static final String BLUE = "com.gau.go.launcherex.theme.blue";
	/** The theme APKs made so far, by package and previews. */
	private static final Map<String, String> APKS = new HashMap<String, String>();
	private static StubServer sServer;

	public static void prepare() throws Exception {
		prepare(RuntimeEnvironment.getApplication(), false);
	}

	/** The device as the start finds it; with staging, the marker folder of the test servers. */
	public static void prepare(Context context, boolean staging) throws Exception {
		StorageManager sm = context.getSystemService(StorageManager.class);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd0", new File("/storage/sdcard0"),
				"SD", UserHandle.getUserHandleForUid(0), "mounted").build());
		ShadowEnvironment.setExternalStorageDirectory(new File("/storage/sdcard0").toPath());
		ShadowStatFs.registerStats("/storage/sdcard0/", 100000, 100000, 100000);
		install(new File(STUBS, "themes/sdcard"), new File("/storage/sdcard0/主题"));
		install(new File(STUBS, "themes/system"), new File("/system/app"));
		File marker = new File("/storage/sdcard0/theme1234567890");
		if (staging) {
			marker.mkdirs();
		} else {
			marker.delete();
		}
		new File("/data/misc/gionee/theme/zip").mkdirs();
		new File("data/misc/gionee/desktop").mkdirs();
		new File("data/misc/gionee/lockpaper").mkdirs();
	}

	/** Empties the folder of theme packages and packs each source folder into it. */
	private static void install(File sources, File folder) throws Exception {
		folder.mkdirs();
		for (File old : folder.listFiles()) {
			if (old.getName().endsWith(".gnz")) {
				old.delete();
			}
		}
		File[] themes = sources.listFiles();
		if (themes != null) {
			for (File theme : themes) {
				ThemePackages.pack(theme, new File(folder, theme.getName() + ".gnz"));
			}
		}
	}

	/** Waits up to a minute while another run on this machine holds the port. */
	public static synchronized void startServer() throws Exception {
		for (int i = 0; sServer == null; i++) {
			try {
				sServer = StubServer.start(80, STUBS);
			} catch (UncheckedIOException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** The launcher app with its launcher and store screens, and two of its theme packages. */
	public static void installLauncher() throws Exception {
		install(LAUNCHER, "Launcher", "preview0", "com.jiubang.ggheart.apps.desks.diy.GoLauncher",
				"com.jiubang.ggheart.apps.gowidget.gostore.GoStore");
		install(BLUE, "Blue", "preview0,preview1,preview2");
		install("com.gau.go.launcherex.theme.red", "Red", "preview0");
	}

	/** A package in the package manager; a theme's previews (meta-data) are drawables of its APK. */
	public static void install(String pkg, String label, String previews, String... activities) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		if (previews != null) {
			info.applicationInfo.metaData = new Bundle();
			info.applicationInfo.metaData.putString("theme_previews", previews);
			info.applicationInfo.metaData.putString("theme_info", label + " theme");
			if (!APKS.containsKey(pkg + previews)) {
				APKS.put(pkg + previews, themeApk(pkg, previews.split(",")));
			}
			info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = APKS.get(pkg + previews);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		for (String activity : activities) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, activity));
		}
	}

	/** A resource APK for the package with one PNG drawable per name. */
	private static String themeApk(String pkg, String[] drawables) throws Exception {
		File dir = Files.createTempDirectory("theme").toFile();
		File res = new File(dir, "res/drawable");
		res.mkdirs();
		File png = new File(STUBS, "gothemes/com.gau.go.launcherex.theme.ocean/preview.png");
		for (String name : drawables) {
			Files.copy(png.toPath(), new File(res, name + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android="
				+ "\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\"/>").getBytes());
		File apk = new File(dir, "theme.apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getName()).directory(dir)
				.inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IllegalStateException("aapt failed for " + pkg);
		}
		return apk.getPath();
	}
}
