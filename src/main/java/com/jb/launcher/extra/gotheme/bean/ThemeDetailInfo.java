package com.jb.launcher.extra.gotheme.bean;

import java.util.ArrayList;

/**
 * 主题详细数据
 */
public final class ThemeDetailInfo extends BaseInfo {

	// PUBLIC -------------------------------------------------------------

	/**
	 * 属性个数
	 */
	public int count = 0;

	/**
	 * 属性集
	 */
	public ArrayList items;

}
