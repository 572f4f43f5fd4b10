/*
 * Hosts the theme browser as action-bar tabs kept in sync with a ViewPager. The first tab is
 * always the local theme list, and a second tab is added for Go launcher downloads or for online
 * themes, depending on system properties read through reflection. onCreate builds the tabs,
 * launches a loading screen and starts a file observer on the SD-card theme folder, which
 * onDestroy stops. When the Go launcher is supported, a facade feeds local Go themes to a grid
 * adapter. A receiver, registered in onResume and removed in onPause, keeps the adapter's
 * highlighted theme in step with theme-change broadcasts.
 */
package gn.com.android.theme;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.jb.theme.facade.GoThemeFacade;
import com.jb.theme.facade.GoThemesChangedListener;
import com.jb.theme.facade.LocalThemeBean;

import gn.com.android.theme.local.LocalFileObserver;
import gn.com.android.theme.local.LocalThemeFragment;
import gn.com.android.theme.net.NetThemeFragment;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;

/**
 * Serves as the Cordova host by returning itself as both activity and context; the result and
 * message callbacks do nothing.
 */
public class ThemeGridActivity extends Activity implements CordovaInterface,
		GoThemesChangedListener, GoThemeLocalAdapter.LocalThemeClickedListener {

	private static final String TAG = "MainActivity";

	private LocalThemeFragment mLocalThemeFragment;
	private GoThemeDownloadFragment mDownloadThemeFragment; // Go桌面下载的主题
	private NetThemeFragment mNetThemeFragment; // 网络主题

	/**
	 * Static, so the facade created in initGoView is held at class level; it stays null unless the
	 * Go launcher is supported.
	 */
	public static GoThemeFacade mGoThemeFacade = null;

	public static GridView mGoView = null;

	/**
	 * Broadcast action whose intent carries the new theme's package name in the "package" extra.
	 */
	private final static String ACTION_THEMECHANGED = "com.go.jinli.ThemeChanged";

	private GoThemeLocalAdapter mLocalAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MainActivityTheme);
		// The layout decides whether the Go-only online button exists, which is why btn_online is
		// looked up only in the Go branch below.
		if (supportGoLauncher()) {
			setContentView(R.layout.go_fragment_pager);
		} else {
			setContentView(R.layout.fragment_pager);
		}
		 // Starts the loading activity on top each time onCreate runs.
		 Intent intent=new Intent(this,ThemeGirdLoadActivity.class);
		 startActivity(intent);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		if (supportGoLauncher()) { //Go桌面
			Button onlineBtn = (Button) findViewById(R.id.btn_online);
			onlineBtn.setOnClickListener(new ButtonListener());
			
			initGoView();
			
		}
		

		mBar = this.getActionBar();
		DebugUtil.debug(TAG, "bar=" + mBar);

		mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Clearing both flags with a zero value hides the home icon and the title, leaving only
		// the tabs in the bar.
		mBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);

		DebugUtil.debug(TAG, mViewPager + "---");
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		mTabsAdapter.addTab(mBar.newTab().setText(R.string.local),
				LocalThemeFragment.class, null);
		
		// At most two tabs exist: Go launcher support takes priority over network support, so the
		// second tab is one or the other, or absent.
		if (supportGoLauncher()) {
			mTabsAdapter.addTab(mBar.newTab()
					.setText(R.string.go_theme_downloaded),
					GoThemeDownloadFragment.class, null);
		} else if (supportNetTheme()) {
			mTabsAdapter.addTab(mBar.newTab()
					.setText(R.string.online),
					NetThemeFragment.class, null);
		}

		// Reads the index that onSaveInstanceState stored under "tab", falling back to 0.
		if (savedInstanceState != null) {
			mPos = savedInstanceState.getInt("tab", 0);
		}
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// Watches the SD-card theme directory for the whole life of the activity; onDestroy stops
		// it.
		observer = new LocalFileObserver(StaticUtils.CURRENT_SDCARD_THEME_PATH,getApplicationContext());
		observer.startWatching();

	}
	private LocalFileObserver observer;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugUtil.debug(TAG, "onDestroy()");
		observer.stopWatching();
		// The facade exists only if initGoView ran, and that depends on this same property check.
		if (supportGoLauncher()) {
			mGoThemeFacade.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.supportGoLauncher()) {
			//注册接收器
			IntentFilter intentFilter = new IntentFilter(ACTION_THEMECHANGED);
			// Must stay paired with the unregisterReceiver in onPause, which runs under the same
			// condition.
			registerReceiver(mCurrThemeReceiver, intentFilter);

			//重新设置当前Go主题
			if (mLocalAdapter != null && mGoThemeFacade != null) {
				// Re-reads the current Go theme because broadcasts sent while paused were not
				// received.
				mLocalAdapter.setCurrentSkin(mGoThemeFacade
						.getCurrGOThemePkgName());
				mLocalAdapter.notifyDataSetChanged();
			}
		}

	}
	
	private BroadcastReceiver mCurrThemeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_THEMECHANGED.equals(action)) {
				String pkgname = intent.getStringExtra("package");
				// Broadcasts without a package extra are ignored; otherwise the package is stored
				// through the facade and the grid is redrawn to highlight it.
				if (pkgname != null) {
					GoThemeFacade.setCurrThemePackageName(context, pkgname);
					if (mLocalAdapter != null) {
						mLocalAdapter.setCurrentSkin(pkgname);
						mLocalAdapter.notifyDataSetChanged();
					}
					
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DebugUtil.debug(TAG, "onSaveInstanceState()");
		// Saves the selected tab so onCreate can restore it into mPos.
		outState.putInt("tab", this.getActionBar()
				.getSelectedNavigationIndex());
		mLocalThemeFragment.dismissDialog();
		// If a handler has been published in StaticUtils, it is sent FULLGRIDLOADACTIVITY after
		// 3000 ms.
		if (StaticUtils.sFullHandler != null) {
			StaticUtils.sFullHandler.sendEmptyMessageDelayed(StaticUtils.FULLGRIDLOADACTIVITY, 3000);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void startActivityForResult(IPlugin command, Intent intent,
			int requestCode) {
	}

	@Override
	public void setActivityResultCallback(IPlugin plugin) {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public ThemeGridActivity() {
	}

	/* CordovaInterface methods */

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * Lets fragments register themselves with the activity. Any fragment that is not a
	 * LocalThemeFragment is cast to the second-tab type chosen by the same property checks used in
	 * onCreate.
	 */
	public void initFragment(Fragment fragment) {
		if (fragment instanceof LocalThemeFragment)
			mLocalThemeFragment = (LocalThemeFragment) fragment;
		else if (supportGoLauncher())
			mDownloadThemeFragment = (GoThemeDownloadFragment) fragment;
		else if (supportNetTheme())
			mNetThemeFragment = (NetThemeFragment) fragment;
	}

	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private ActionBar mBar;
	private int mPos;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugUtil.debug(TAG, "onConfigurationChanged");
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugUtil.debug(TAG, "<<<>>>>>onStart" + mPos);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugUtil.debug(TAG, "<<<>>>>>onPause" + mPos);
		if (mLocalThemeFragment != null) {
			mLocalThemeFragment.dismissDialog();
		}
		
		// Unregisters only under the condition that registered the receiver in onResume.
		if (supportGoLauncher()) {
			unregisterReceiver(mCurrThemeReceiver);
		}
	}

	/**
	 * Keeps action-bar tabs and pager pages in two-way sync. Each tab's tag is its TabInfo, and a
	 * page's index is that TabInfo's position in mTabs.
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements
			ActionBar.TabListener, ViewPager.OnPageChangeListener {

		final class TabInfo {
			private final Class<?> mClass;
			private final Bundle mArgs;

			TabInfo(Class<?> _class, Bundle _args) {
				mClass = _class;
				mArgs = _args;
			}
		}

		private final Context mContext;
		private final ActionBar mActionBar;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<ThemeGridActivity.TabsAdapter.TabInfo>();

		/**
		 * Installs itself as the pager's adapter and page listener at construction, so tabs are
		 * added only after this.
		 */
		public TabsAdapter(Activity activity, ViewPager pager) {
			super(activity.getFragmentManager());
			mContext = activity;
			mActionBar = activity.getActionBar();
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);

		}

		public void addTab(ActionBar.Tab tab, Class<?> _class, Bundle args) {
			TabInfo info = new TabInfo(_class, args);
			tab.setTag(info);
			tab.setTabListener(this);
			mTabs.add(info);
			mActionBar.addTab(tab);
			// Tells the pager the count changed so getCount picks up the new tab.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment from the stored class name and arguments; FragmentPagerAdapter
			// calls this only when it holds no fragment for the position yet.
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.mClass.getName(),
					info.mArgs);
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			DebugUtil.debug(TAG, "onPageScrolled position=" + position);
		}

		public void onPageSelected(int position) {
			// Swiping selects the matching tab, which fires onTabSelected and sets the same page
			// again.
			mActionBar.setSelectedNavigationItem(position);
			mPos = position;
			// Index 1 is the second tab. Moving to it ends the local list's action mode, and the
			// online tab loads its web content only while getIsLoadWeb reports it has not loaded
			// yet.
			if(1 == position){
				if(null != mLocalThemeFragment) {
					mLocalThemeFragment.destroyActionMode();
				}
				if (supportNetTheme() && null != mNetThemeFragment && !mNetThemeFragment.getIsLoadWeb()) {
					mNetThemeFragment.initNetThemeFragment();
				}
				
			}
		}

		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Object tag = tab.getTag();
			for (int i = 0; i < mTabs.size(); i++) {
				// Matches by identity against the TabInfo stored as the tab's tag.
				if (mTabs.get(i) == tag) {
					mViewPager.setCurrentItem(i);
				}
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

	}

	/**
	 * Calls the hidden SystemProperties.get through reflection. An unset ro.gn.theme.net.support
	 * defaults to "yes", so only some other explicit value turns the feature off, and any
	 * reflection failure returns false.
	 */
	private boolean supportNetTheme() {
		boolean isSupport = false;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Object obj = null;
			Method method = c.getMethod("get", String.class, String.class);
			String systemProperty = (String) method.invoke(obj,
					"ro.gn.theme.net.support", "yes");
			if (systemProperty.equals("yes")) {
				isSupport = true;
			} else {
				isSupport = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupport;
	}
	
	/**
	 * Same lookup for ro.go.launcher.support, but the default is "no", so the feature is on only
	 * when the property is set to "yes".
	 */
	private boolean supportGoLauncher() {
		boolean isSupport = false;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Object obj = null;
			Method method = c.getMethod("get", String.class, String.class);
			String systemProperty = (String) method.invoke(obj,
					"ro.go.launcher.support", "no");
			if (systemProperty.equals("yes")) {
				isSupport = true;
			} else {
				isSupport = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupport;
	}

	@Override
	public void cancelLoadUrl() {
		
	}
	
	/**
	 * Builds the Go local-theme grid from an inflated layout with three columns, highlighting the
	 * facade's current package. The grid is not attached to this activity's views here; it is kept
	 * in the static mGoView.
	 */
	private void initGoView() {
		mGoThemeFacade = new GoThemeFacade(this, this);
		View localView = getLayoutInflater().inflate(R.layout.go_local_gridview,
				null);
		mGoView = (GridView) localView.findViewById(R.id.local_grid);
		mLocalAdapter = new GoThemeLocalAdapter(this,
				mGoThemeFacade.getLocalThemes(), this);
		mLocalAdapter.setCurrentSkin(mGoThemeFacade.getCurrGOThemePkgName());
		mGoView.setAdapter(mLocalAdapter);
		mGoView.setNumColumns(3);
	}

	@Override
	public void onGoLocalThemesChanged(ArrayList localThemes) {
		// 当主题更新的时候更新首页的固定部分
		mLocalAdapter.setDataList(localThemes);
	}
	
	@Override
	public void onLocalThemeClicked(LocalThemeBean theme) {
		mGoThemeFacade.gotoThemeDetailView(theme);
	}

	/**
	 * Handles the online button, which exists only in the Go layout, and opens the Go online theme
	 * grid.
	 */
	class ButtonListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ThemeGridActivity.this,
					GoThemeNetGridActivity.class);
			startActivity(intent);
			return;
		}
	}
}
