/*
 * An activity that adds nothing to the platform Activity and keeps all its default behaviour.
 */
package gn.com.android.theme.local;

import android.app.Activity;

public class CustomThemeActivity extends Activity {

}
