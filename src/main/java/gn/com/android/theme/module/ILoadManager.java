/*
 * Source of theme items; LoadThemeHelper forwards its queryTheme calls here.
 */
package gn.com.android.theme.module;

import gn.com.android.theme.ThemeItemInfo;

import java.util.List;

/**
 * 共通的主题加载管理接口,只负责功能
 */
public interface ILoadManager {

	 List<ThemeItemInfo> queryTheme();
}
