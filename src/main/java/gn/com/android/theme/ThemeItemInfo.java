/*
 * Mutable holder for one theme's names, path, identifier, icon, priority, package size, lock
 * style, preview images and update time, with flags for current, built-in and user-customised
 * state; clone makes a shallow field copy.
 */
package gn.com.android.theme;

import android.graphics.Bitmap;

public class ThemeItemInfo implements Cloneable{

	// 表示当前是哪个主题的效果在运行
	public boolean mIsCurrent;

	// 表示是否系统内嵌主题
	public int mIsSystem;

	// 当前项是否由用户自定义展开的
	public int mIsCustom;

	public String mEnName;
	public String mPath;
	public String mZhName;
	public String mIdentify;
	public Bitmap mIcon;
	public long mPrio;
	public long mPkgSize;
	public String mLockStyle;
	public String mPreImgs;
	public String mUpdateTime;

	@Override
	protected ThemeItemInfo clone() throws CloneNotSupportedException {
		ThemeItemInfo itemInfo = (ThemeItemInfo) super.clone();
		if (null == itemInfo) {
			itemInfo = clone();
		}
		return itemInfo;
	}
}
