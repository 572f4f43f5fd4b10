package com.jb.launcher.extra.gotheme.util;

import android.view.View;

/**
 * 视图回调接口
 * 
 *
 */
public interface ViewCallback {

	/**
	 * 回调事件.
	 * @param view 回调事件所属View
	 */
	public void onViewReady(View view);
	
}
