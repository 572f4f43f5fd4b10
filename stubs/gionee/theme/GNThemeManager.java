/*
 * Stand-in for the vendor firmware's theme manager (gionee.theme.GNThemeManager), which
 * module/ApplyThemeUtil reaches by reflection. Written from that caller. On the device,
 * updateConfiguration switches the system theme and causes a configuration change; here it only
 * records the last call, so that the start and the tests can play that configuration change.
 */
package gionee.theme;

import android.content.Context;

public class GNThemeManager {
	/** the argument of the last updateConfiguration call, null before any */
	public static volatile String sLastConfiguration;

	public GNThemeManager(Context context) {
	}

	public void updateConfiguration(String id) {
		sLastConfiguration = id;
	}
}
