/*
 * Holds one ILoadManager and forwards queryTheme to it; registering again replaces the previous
 * manager.
 */
package gn.com.android.theme.module;

import gn.com.android.theme.ThemeItemInfo;

import java.util.List;

/**
 * 共通的主题加载类的管理,只负责功能
 */
public class LoadThemeHelper {

	private ILoadManager mLoadManager;
	
	public void registLoadManager(ILoadManager manager){
		mLoadManager = manager;
	}
	
	public void unregistLoadManager(){
		mLoadManager = null;
	}
	
	public List<ThemeItemInfo> queryTheme(){
		// Querying before registration or after unregistering throws IllegalArgumentException
		// instead of returning an empty list.
		if(mLoadManager == null){
			throw new IllegalArgumentException("ILoadManager object is null!!!");
		}
		return mLoadManager.queryTheme();
	}
}
