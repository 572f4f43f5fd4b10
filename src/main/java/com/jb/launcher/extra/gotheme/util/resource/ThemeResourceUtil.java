package com.jb.launcher.extra.gotheme.util.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.jb.launcher.extra.gotheme.util.res.ResourceUtils;

/**
 * 读取主题包资源 (as ResourceUtils does, which makes the package context)
 */
public final class ThemeResourceUtil {

    /**
     * 主题包的资源
     * @throws NullPointerException when the package is not installed
     */
    public static Resources getThemeResources(Context context, String packageName) {
        return ResourceUtils.getPackageContext(context, packageName).getResources();
    }

    /**
     * 主题包资源中指定名称的图片
     * @throws Resources.NotFoundException when the package has no such resource
     */
    public static Drawable getDrawable(Resources resources, String name, String defType, String packageName) {
        return resources.getDrawable(resources.getIdentifier(name, defType, packageName));
    }
}
