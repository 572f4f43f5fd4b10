/*
 * Named byte block holding a name, a byte array and a separate size count, linked to the
 * ThemeDetailInfo given at construction. name and data start null and size starts at zero.
 */
package com.jb.launcher.extra.gotheme.bean;

/**
 * 主题文件数据
 */
public final class ThemeFileData {

	// PUBLIC -------------------------------------------------------------

	/**
	 * 属性名称
	 */
	public String name;

	/**
	 * 字节数据大小
	 */
	public int size;

	/**
	 * 字节数据
	 */
	public byte[] data;

	final ThemeDetailInfo owner;

	/**
	 * 构造器
	 */
	public ThemeFileData(final ThemeDetailInfo owner) {

		// 先声明拥有者
		this.owner = owner;

		// 初始化
		this.name = null;
		this.size = 0;
		this.data = null;

	}
}
