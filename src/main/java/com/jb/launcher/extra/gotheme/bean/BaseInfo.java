/*
 * Serializable record of a width, a height and a timestamp, each zero until set; ThemeDetailInfo
 * extends it.
 */
package com.jb.launcher.extra.gotheme.bean;

import java.io.Serializable;

public class BaseInfo implements Serializable {

	// PUBLIC -------------------------------------------------------------

	/**
	 * 宽
	 */
	public int width = 0;

	/**
	 * 高
	 */
	public int height = 0;

	/**
	 * 时间戳
	 */
	public long timestamp = 0;

}
