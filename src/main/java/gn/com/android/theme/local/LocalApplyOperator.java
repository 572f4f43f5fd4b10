/*
 * Applies a local theme: copies a non-system theme package to a fixed directory, records its path
 * in a system setting, refreshes the database and drives ApplyThemeUtil to switch settings,
 * configuration and wallpapers. The constructor resolves the setting key by reflection, initParams
 * supplies path, context and identify, and registerApplyUpdateDB optionally adds a database hook.
 * All of these must happen before the parent ApplyOperator runs the scene held in mApplyScene. A
 * delayed message on the main looper shows a success toast.
 */
package gn.com.android.theme.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import gn.com.android.theme.R;
import gn.com.android.theme.module.ApplyOperator;
import gn.com.android.theme.module.ApplyScene;
import gn.com.android.theme.module.ApplyThemeUtil;
import gn.com.android.theme.module.ApplyUpdateDB;
import gn.com.android.theme.module.CopyThemeChannel;
import gn.com.android.theme.module.ICopyTheme;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.lang.reflect.Field;

public class LocalApplyOperator extends ApplyOperator {

	private static final String TAG = "LocalApplyOperator";
	/**
	 * Static, and filled by every constructor from Settings.THEME_PACKEAGE_NAME. If that field is
	 * missing, the exception is swallowed and the key keeps its earlier value, which is null at
	 * first.
	 */
	public static String mThemePackageName;
	private String mOldPath;
	/**
	 * Target directory; doApplyOperate appends the chosen file name to it.
	 */
	private String mNewPath = "/data/misc/gionee/theme/zip";
	private ICopyTheme mCopyTheme;

	private Context mContext;
	private String mIdentify;
	private ApplyUpdateDB mUpdateDB;
	private ToastHandler mToastHandler;

	private ApplyThemeUtil mUtil;

	public LocalApplyOperator() {
		super();

		try {
			Class settingsClass = Class.forName("android.provider.Settings");
			Field filed = settingsClass.getField("THEME_PACKEAGE_NAME");
			filed.setAccessible(true);
			// The field is static, so the argument passed to get is ignored.
			mThemePackageName = (String) filed.get(String.class);
		} catch (Exception e) {

		}
		mUtil = new ApplyThemeUtil();
	}

	@Override
	protected ApplyScene initScene() {
		return mApplyScene;
	}

	public void initParams(String path, Context context, String identify) {
		mOldPath = path;
		mContext = context;
		mIdentify = identify;
		// Bound to the main looper, so the toast appears on the UI thread whichever thread runs
		// the scene.
		mToastHandler = new ToastHandler(context.getMainLooper());
	}

	class ToastHandler extends Handler {
		public ToastHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Message code that doApplyOperate posts one second after the setting is written.
				case StaticUtils.APPLYSUCCESS :
					Toast.makeText(mContext, R.string.apply_suc, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	private ApplyScene mApplyScene = new ApplyScene() {

		@Override
		public void doApplyOperate() {

			if (mOldPath != null && !mOldPath.contains("system")) {
				String tempName;
				// Alternate between two file names so the current theme file is not overwritten
				String currentPath = Settings.System.getString(mContext.getContentResolver(), mThemePackageName);
				// Example: if the setting holds a path containing theme.gnz, the copy goes to
				// theme2.gnz; otherwise, including when the setting is null, it goes to theme.gnz.
				if (currentPath != null && currentPath.contains("theme.gnz")) {
					tempName = "theme2.gnz";
				} else {
					tempName = "theme.gnz";
				}

				mNewPath = mNewPath + "/" + tempName;
				mCopyTheme = new CopyThemeChannel();
				mCopyTheme.copyFile(mOldPath, mNewPath);
				mOldPath = mNewPath;
			}

			// Written before applayUpdateDB runs, because the registered UpdateDb reads this
			// setting back to find the package to record.
			Settings.System.putString(mContext.getContentResolver(), mThemePackageName, mOldPath);

			mUtil.wrietCurrentPreference(mContext, mIdentify);

			if (mUpdateDB != null) {
				mUpdateDB.applayUpdateDB();
			}

			mToastHandler.sendEmptyMessageDelayed(StaticUtils.APPLYSUCCESS, 1000);

			// The ApplyThemeUtil calls run in this order, from begin (which gets the applied path)
			// to end.
			mUtil.begin(mContext.getApplicationContext(), mOldPath);
			
			String curlockscreen = StaticFunctionUtil.readThemeProperty(mContext, mIdentify);
			boolean ret = mUtil.setSystemSettings(mContext, "curlockscreen",
					curlockscreen);
			DebugUtil.debug(TAG, "Settings" + ret);
			mUtil.updateConfiguration();
			mUtil.setWallpaper(mContext, "other/home/home_bg.png");
			mUtil.setFileToPath(mContext, mContext.getString(R.string.path_desktoppaper), "data/misc/gionee/desktop/data.png");
			mUtil.setFileToPath(mContext, mContext.getString(R.string.path_lockpaper), "data/misc/gionee/lockpaper/data.png");
			mUtil.end();
		}
	};

	public void registerApplyUpdateDB(ApplyUpdateDB updateDB) {
		mUpdateDB = updateDB;
	}

	public void unregisterApplyUpdateDB() {
		mUpdateDB = null;
	}

}
