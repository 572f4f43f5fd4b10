/*
 * On boot completion, restores the desktop and lock wallpapers from the current theme when the
 * desktop wallpaper file is missing. It then starts a background thread in which a
 * ThemeLoadManager, registered with a LoadThemeHelper, queries the themes. The current theme path
 * comes from Settings.System, under a key name read by reflection.
 */
package gn.com.android.theme.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import gn.com.android.theme.R;
import gn.com.android.theme.module.ApplyThemeUtil;
import gn.com.android.theme.module.ILoadManager;
import gn.com.android.theme.module.LoadThemeHelper;
import gn.com.android.theme.module.ThemeLoadManager;
import gn.com.android.theme.utils.DebugUtil;

import java.io.File;
import java.lang.reflect.Field;

public class LocalThemeBootLoad extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final Context mContext = context;
		// Only the boot-completed action does anything; all other intents are ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			DebugUtil.debug("ThemeBootTag", "boot complete");
			File desk = new File("data/misc/gionee/desktop/data.png");
			// Wallpapers are copied only when the desktop file is absent, so files that already
			// exist are left alone on later boots.
			if (!desk.exists()) {
				String path = getCurrentPath(mContext);
				setPaper(mContext,path);
			}
			// onReceive runs on the main thread, so the theme query is moved to its own thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ILoadManager loadManager = new ThemeLoadManager(mContext);
					LoadThemeHelper loadHelper = new LoadThemeHelper();
					loadHelper.registLoadManager(loadManager);
					loadManager.queryTheme();
				}
			}).start();
		}
	}

	private void setPaper(Context context, String path) {
		ApplyThemeUtil apply = new ApplyThemeUtil();
		// begin takes the theme path before the two wallpaper entries, named by string resources,
		// are copied to fixed files. The broadcast that follows announces the change.
		apply.begin(context, path);
		apply.setFileToPath(context, context.getString(R.string.path_desktoppaper),
				"data/misc/gionee/desktop/data.png");
		apply.setFileToPath(context, context.getString(R.string.path_lockpaper),
				"data/misc/gionee/lockpaper/data.png");
		Intent intent = new Intent();
		intent.setAction("com.gionee.change.action.setdesktop_wallpaper");
		context.sendBroadcast(intent);
	}
	
	private String getCurrentPath(Context context){
		String path_name = "";
		try {
			Class<?> c = Class.forName("android.provider.Settings");
			// The setting key name is read from a static field of Settings, so the object passed
			// to get is not used.
			Field fileds = c.getField("THEME_PACKEAGE_NAME");
			fileds.setAccessible(true);
			path_name = (String)fileds.get(String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Settings.System.getString(context.getContentResolver(),path_name);
	}
}
