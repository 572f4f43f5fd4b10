/*
 * Shows the hot-themes view from the shared GO theme facade and controls where Back leads. In
 * onCreate it checks the task list. If the task just below is not the GO launcher, it saves that
 * task's top component in private preferences. On Back, if one was saved and the facade says GO
 * needs killing, it relaunches the saved component, blanks the record and consumes the key.
 * onDestroy asks the facade to destroy the view it handed out in initViews.
 */
package gn.com.android.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jb.theme.facade.GoThemeFacade;

import java.util.List;

public class GoThemeNetGridActivity extends Activity {
	private View mhotView;
	private FrameLayout mGridViewContainer;
	/**
	 * Set once in onCreate and cleared after the saved component has been relaunched.
	 */
	private boolean isNeedKillGO=false;
	private static final String PREFERENCE_GO = "gopreference";
	private static final String PREFERENCEKEY_PKGNAME = "packagename";
	private static final String PREFERENCEKEY_CLASSNAME = "classname";
	private static final String GO_PKGNAME = "com.gau.go.launcherex.os";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThemeGridActivity.mGoThemeFacade.destroyHotThemesView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_net_activity);
		initViews();
		// Computed after the view is set up, so a failure in the task check cannot stop the screen
		// from showing.
		isNeedKillGO = isKillGO(this);
	}

	private void initViews() {
		mhotView = ThemeGridActivity.mGoThemeFacade.getHotThemesView();
		mGridViewContainer = (FrameLayout) findViewById(R.id.gridview_container);
		mGridViewContainer.addView(mhotView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All three must hold: Back pressed, a component saved at creation, and the facade asking
		// to kill GO.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isNeedKillGO
				&& GoThemeFacade.isNeedKillGo(this)) {
			Intent intent = getLastIntent(this);
			if (intent != null) {
				try {
					startActivity(intent);
					isNeedKillGO = false;
					// Empty strings replace the saved names so a later screen does not reuse this
					// record.
					saveComponentName(
							GoThemeNetGridActivity.this,
							"", "");
					// Returning true consumes Back, so the default handling does not run.
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when any condition fails, no intent was built, or the launch threw.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Remembers the activity below this one when it is not the GO launcher.
	 */
	private boolean isKillGO(Context context) {
		// Any failure, such as a missing permission for the task list, falls through and returns
		// false.
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
					.getRunningTasks(10);
			// With one task or none, nothing is saved and the result is false.
			if (runningTaskInfos.size() > 1) {
				if (!runningTaskInfos.get(1).topActivity.getPackageName()
						.equals(GO_PKGNAME)) {
					saveComponentName(
							GoThemeNetGridActivity.this,
							runningTaskInfos.get(1).topActivity.getPackageName(),
							runningTaskInfos.get(1).topActivity.getClassName());
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void saveComponentName(Context context, String pkg,
			String cls) {
		// A null argument leaves the stored record unchanged.
		if (context == null || pkg == null || cls == null) {
			return;
		}
		try {
			// commit writes before returning.
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCE_GO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREFERENCEKEY_PKGNAME, pkg);
			editor.putString(PREFERENCEKEY_CLASSNAME, cls);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null context, when either name is unset, or when reading the preferences
	 * fails.
	 */
	public static Intent getLastIntent(Context context) {
		Intent returnIntent = null;
		if (context == null) {
			return returnIntent;
		}

		try {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCE_GO, Context.MODE_PRIVATE);
			String packagename = settings.getString(PREFERENCEKEY_PKGNAME,
					null);
			String classname = settings.getString(PREFERENCEKEY_CLASSNAME, null);
			if (packagename != null && classname != null) {
				returnIntent = new Intent();
				final ComponentName cn = new ComponentName(packagename,
						classname);
				returnIntent.setComponent(cn);
				// The saved component is started in a new task.
				returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnIntent;
	}

}
