package gn.com.android.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.UncheckedIOException;

import org.robolectric.RuntimeEnvironment;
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
	private static StubServer sServer;

	public static void prepare() throws Exception {
		prepare(RuntimeEnvironment.getApplication(), false);
	}

	/** The device as the start finds it; with staging, the marker folder of the test servers. */
	public static void prepare(Context context, boolean staging) throws Exception {
		StorageManager sm = context.getSystemService(StorageManager.class);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd0", new File("/storage/sdcard0"),
				"SD", UserHandle.getUserHandleForUid(0), "mounted").build());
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
}
