/*
 * Plain data holder for one installed theme, read by the local theme adapter, the detail screen
 * launch and the theme launcher call. getDrawable resolves the first preview name as a drawable
 * inside the theme package's own resources.
 */
package com.jb.theme.facade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.jb.launcher.extra.gotheme.util.resource.ThemeResourceUtil;

import java.util.ArrayList;

/**
 * 本地go主题bean类
 */
public class LocalThemeBean {
    /**
     * 构造函数
     */
    public LocalThemeBean(){

    }
    /**
     * 名称
     */
    public String mName;
    /**
     * 包名
     */
    public String mPackageName;

    /**
     * 主题信息
     */
    public String mThemeInfo;
    /**
     * 主题类型
     */
    public String mThemeType;
    /**
     * 预览图片名称集合
     */
    public ArrayList previewNameList = new ArrayList();

    /**
     * 获取当前对象表示的本地go主题预览[第一张]图片
     * @param context  上下文
     * @return 返回指定图片
     */
    public Drawable getDrawable(final Context context) {
        Drawable drawable = null;
        // Only the first preview name is used. An empty or null list, or any exception while
        // resolving the package resources, yields null, so the caller shows no image.
        if (previewNameList != null && previewNameList.size() > 0) {
            String imgName = (String) previewNameList.get(0);
            try {
                Resources resources = ThemeResourceUtil.getThemeResources(context, mPackageName);
                drawable = ThemeResourceUtil.getDrawable(resources, imgName, "drawable", mPackageName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * 获取名称
     * @return
     */
    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return String.format("[LocalThemeBean]name:%s<>pkgName:%s", mName, mPackageName);
    }
}
