/*
 * Activity that shows a non-cancelable progress dialog and, one second after resuming, applies the
 * theme listed after the current one. The posted runnable takes the current identify from shared
 * preferences, walks the theme table to find the next row, and passes that row's identify and path
 * to a LocalApplyOperator run through ThemeAction. UpdateDb is registered with it to refresh the
 * current row afterwards. Pausing, stopping or a configuration change dismisses the dialog and
 * finishes the activity.
 */
package gn.com.android.theme.local;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.module.ApplyUpdateDB;
import gn.com.android.theme.module.ThemeAction;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.StaticFunctionUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class LocalApplyThemeLoading extends Activity {

	private static final String TAG = "LocalApplyThemeLoading";
	private Context mContext;
	private ProgressDialog mDialog;
	/**
	 * Created on the UI thread, so the posted runnable, with its database query and theme apply,
	 * runs on the main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.setMessage(getString(R.string.apply_loading));

		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("chenql", "LocalApplyThemeLoading onConfigurationChanged");
		try {
			// Dismiss is wrapped so that a failure still reaches finish in the finally block.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finish();
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("chenql", "LocalApplyThemeLoading onPause");
		try {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("chenql", "LocalApplyThemeLoading onStop");
		try {
			// The isShowing check skips a second dismiss when onPause has already closed the
			// dialog.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("chenql", "LocalApplyThemeLoading onResume");

		Runnable applyNext = new Runnable() {
			@Override
			public void run() {
				String identify = null;
				String path = null;
				DbOperator operator = new DbOperator(mContext);
				Cursor cursor = operator.query(ThemeModel.Columns.CONTENT_URI, ThemeModel.Columns.THEME_QUERY_COLUMNS, null,
						null, "_id ASC");
				// When nothing is stored, the default '0' matches the row of
				// the current entry, so the row after it is chosen.
				String currentIdentify = mContext.getSharedPreferences("gn.com.android.theme_manager", Context.MODE_PRIVATE).getString(
						"identify", "0");
				try {
					if (cursor != null) {
						cursor.moveToFirst();
						// Pick the theme after the current one, skipping the "current" entry (identify "0")
						while (!cursor.isAfterLast()) {
							// Column 1 holds identify and column 4 the path. Example with rows 0,
							// A, B in _id order and stored A: A is not last, the cursor moves to
							// B, B is not '0', so B and its path are picked. A stored value on the
							// last row wraps to the first row, or the second when the first is '0'.
							if (currentIdentify.equals(cursor.getString(1))) {
								if (!cursor.isLast()) {
									cursor.moveToNext();
									if (cursor.getString(1).equals("0")) {
										if (!cursor.isLast()) {
											cursor.moveToNext();
										} else {
											cursor.moveToFirst();
										}
									}
								} else {
									cursor.moveToFirst();
									if (cursor.getString(1).equals("0") && !cursor.isLast()) {
										cursor.moveToNext();
									}
								}

								identify = cursor.getString(1);
								path = cursor.getString(4);
								break;
							}
							cursor.moveToNext();
						}
					}
				} finally {
					// Closed in finally, so the cursor is released even if a column read throws.
					if (cursor != null){
						cursor.close();
					}
				}

				// When no row matched, no theme follows the stored one: nothing is applied and the
				// screen closes.
				if (identify == null) {
					finish();
					return;
				}
				ThemeAction action = new ThemeAction(mContext);
				LocalApplyOperator localApply = new LocalApplyOperator();
				localApply.initParams(path, mContext, identify);
				localApply.registerApplyUpdateDB(new UpdateDb(mContext));
				action.apply(localApply);
			}

		};
		// If the activity pauses within this second it is finished, but the runnable stays queued
		// and still runs.
		mHandler.postDelayed(applyNext, 1000);
	}

	/**
	 * Database hook that LocalApplyOperator calls after writing the theme setting. It records the
	 * applied package as the row with identify '0'.
	 */
	class UpdateDb implements ApplyUpdateDB {
		String mZhName;
		String mEnName;

		public UpdateDb(Context context) {
			mZhName = context.getResources().getString(R.string.local_current);
			// Both names come from the same local_current string, so the row shows one label in
			// either language.
			mEnName = context.getResources().getString(R.string.local_current);
		}

		@Override
		public void applayUpdateDB() {
			String themePackageName = null;
			DbOperator dbOperator = new DbOperator(mContext);
			try {
				Class settingsClass = Class.forName("android.provider.Settings");
				Field filed = settingsClass.getField("THEME_PACKEAGE_NAME");
				filed.setAccessible(true);
				// Same reflective lookup as LocalApplyOperator; on failure the key stays null.
				themePackageName = (String) filed.get(String.class);
			} catch (Exception e) {
			}
			String path = Settings.System.getString(mContext.getContentResolver(), themePackageName);
			ThemeItemInfo info = null;
			try {
				// Reads the package's metadata. On any of the caught exceptions info stays null,
				// so lock_style and post_time are written as null.
				info = StaticFunctionUtil.readZipToItem(path);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ContentValues values = new ContentValues();
			values.put("identify", "0");
			values.put("zh_name", mZhName);
			values.put("en_name", mEnName);
			values.put("path", path);
			values.put("lock_style", info != null ? info.mLockStyle : null);
			// post_time takes the package's mIdentify value.
			values.put("post_time", info != null ? info.mIdentify : null);
			values.put("is_system", 0);
			values.put("pre_imgs", "");

			// Update, then insert: 0 updated rows means no row with identify '0' exists yet, so
			// one is inserted; otherwise the existing row is overwritten.
			int num = dbOperator.update(ThemeModel.Columns.CONTENT_URI, values, "identify=?",
					new String[]{"0"});
			if (num == 0) {
				dbOperator.insert(ThemeModel.Columns.CONTENT_URI, values);
			}
		}
	}
}
