package gn.com.android.theme;

import gn.com.android.theme.utils.StaticUtils;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Full-screen loading screen that ThemeGridActivity opens over itself. It is reachable through
 * StaticUtils.sFullHandler while it is up, and closes on FULLGRIDLOADACTIVITY, which the local
 * tab sends once its grid is filled.
 */
public class ThemeGirdLoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_main_load);
		StaticUtils.sFullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == StaticUtils.FULLGRIDLOADACTIVITY) {
					finish();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StaticUtils.sFullHandler = null;
	}
}
