package gn.com.android.theme;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import gn.com.android.theme.local.LocalApplyOperator;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.File;

/**
 * Started once an applied theme has taken effect: deletes the earlier copies of applied packages
 * under StaticUtils.STEMPPATH, keeping the one the theme setting names, then stops.
 */
public class ThemeUtilsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a current path there is no copy to keep, so nothing is deleted.
				if (Settings.System.getString(getContentResolver(), LocalApplyOperator.mThemePackageName) != null) {
					StaticFunctionUtil.deleteTempFiles(new File(StaticUtils.STEMPPATH), false, ThemeUtilsService.this);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
