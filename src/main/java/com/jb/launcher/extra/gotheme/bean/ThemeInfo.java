/*
 * Serializable data holder with no behaviour. It carries text fields, version, author, rating,
 * download, price, category, package and path fields, pixel size, ordering and selection fields, a
 * preview list and an extras map. Each instance is bound to the ThemeListInfo passed to its
 * constructor.
 */
package com.jb.launcher.extra.gotheme.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 主题数据
 */
public final class ThemeInfo implements Serializable {

	// PUBLIC -------------------------------------------------------------

    public String name;

	/**
	 * 版本号
	 */
    public int versionCode;

    public String versionName;

    public String summary;

	/**
	 * 作者
	 */
    public String author;

    public List previewList;

	/**
	 * 安装状态
	 */
    public int state;

	/**
	 * 是否激活（可用）
	 */
    public boolean enabled;

	/**
	 * 主题标题（名称）
	 */
    public String title;

    public String iconPath;

    public String authorName;

	/**
	 * 主题评分
	 */
    public int rating;

	/**
	 * 网址
	 */
    public String url;

	/**
	 * 文件大小
	 */
    public String size;

	/**
	 * 下载量
	 */
    public int downloads;

	/**
	 * 分类
	 */
    public String category;

	/**
	 * 价格
	 */
    public int price;

	/**
	 * 附加数据
	 */
    public HashMap extras;

	/**
	 * 语言
	 */
    public String language;

	/**
	 * 发布日期
	 */
    public String date;

	/**
	 * 主题包名
	 */
    public String packageName;

	/**
	 * 主题路径
	 */
	public String path;

    public int flags;

	/**
	 * 等级
	 */
    public byte level;

	/**
	 * 区域
	 */
    public String locale;

	/**
	 * 排序
	 */
    public int order;

	/**
	 * 位置
	 */
    public int index;

	/**
	 * 是否选中
	 */
    public boolean selected;

    public int widthPx;

    public int heightPx;

    public int sortOrder;

	/**
	 * This field is not transient, so serialising a ThemeInfo also writes its owner, which must
	 * then be serialisable or null. The same holds for the contents of previewList and extras.
	 */
	final ThemeListInfo owner;

	/**
	 * 构造器
	 */
	public ThemeInfo(ThemeListInfo owner) {

		// 先声明拥有者
		this.owner = owner;

		// 初始化
		this.state = 0;
		// Every assignment in this block only restores the Java default. versionCode, versionName,
		// previewList, iconPath, authorName, path and sortOrder are not set here and keep their 0
		// or null.
		this.enabled = false;
		this.name = null;
		this.title = null;
		this.summary = null;
		this.author = null;
		this.rating = 0;
		this.url = null;
		this.size = null;
		this.downloads = 0;
		this.category = null;
		this.price = 0;
		this.extras = null;
		this.language = null;
		this.date = null;
		this.packageName = null;
		this.widthPx = 0;
		this.heightPx = 0;
		this.flags = 0;
		this.level = 0;
		this.locale = null;
		this.order = 0;
		this.index = 0;
		this.selected = false;

	}
}
