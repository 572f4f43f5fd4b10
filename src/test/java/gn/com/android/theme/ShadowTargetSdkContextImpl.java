package gn.com.android.theme;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host as Android is: an implicit service intent is refused only for an app that targets
 * Lollipop or later (this one targets 17, and asks the push client for a registration so).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
