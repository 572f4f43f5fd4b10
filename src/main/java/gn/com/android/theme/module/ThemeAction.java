/*
 * Delegates apply to the given ApplyOperator, which builds and runs its scene.
 */
package gn.com.android.theme.module;

import android.content.Context;

public class ThemeAction {
	
    public ThemeAction(Context context) {
    }
    
	public void apply(ApplyOperator applyOperator) {
		applyOperator.doApplyOperate();
	}
}
