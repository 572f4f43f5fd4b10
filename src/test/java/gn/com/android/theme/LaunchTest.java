/*
 * Launches the program through Start.launch and checks the launcher screen it ends on: the loading
 * screen's handler is cleared, there are two action-bar tabs, and the local grid lists theme names
 * in order. A second test checks the server addresses the Application sets, first as created and
 * then after the "staging" property is set and onCreate runs again. tearDown clears that property,
 * so the next Application that is created starts without staging.
 */
package gn.com.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.ActionBar;
import android.widget.GridView;
import android.widget.TextView;

import gn.com.android.theme.net.NetThemeUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Start.DeviceApplication.class)
public class LaunchTest {

	@After
	public void tearDown() {
		System.clearProperty("staging");
	}

	@Test
	public void launchClosesLoadingScreenAndShowsLocalAndOnlineTabs() {
		ThemeGridActivity main = Start.launch().get();
		assertNull("the loading screen is gone", StaticUtils.sFullHandler);

		ActionBar bar = main.getActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Local", bar.getTabAt(0).getText().toString());
		assertEquals("Online", bar.getTabAt(1).getText().toString());

		GridView grid = (GridView) main.findViewById(R.id.local_grid);
		assertNotNull(grid);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_text_name)).getText().toString());
		}
		// The current-theme entry comes first, then Classic from /system/app, then Ocean and
		// Forest from the sdcard folder.
		assertEquals(Arrays.asList("Current theme", "Classic", "Ocean", "Forest"), names);
	}

	@Test
	public void markerFolderChoosesStagingServers() {
		ThemeApplication app = (ThemeApplication) RuntimeEnvironment.getApplication();
		assertEquals("http://theme.vendor.example", NetThemeUtil.sLoadUrl);
		assertEquals("http://theme.vendor.example/index/type", NetThemeUtil.sBaseUrl);

		// Calling onCreate again on the same Application makes DeviceApplication read the property
		// anew and pass staging to Device.prepare.
		System.setProperty("staging", "true");
		app.onCreate();
		assertEquals("http://theme.staging.vendor.example/", NetThemeUtil.sLoadUrl);
		assertEquals("http://theme.staging.vendor.example/index/type", NetThemeUtil.sBaseUrl);
		assertEquals("http://theme.staging.vendor.example/api/push/getrid", StaticUtils.APSSERVER);
	}
}
