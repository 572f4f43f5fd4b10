/*
 * Reaches another installed package's drawables: getPackageContext builds a context for that
 * package, and getDrawable looks up a drawable by name and type in that context's resources.
 */
package com.jb.launcher.extra.gotheme.util.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jb.launcher.extra.gotheme.util.DeviceInfo;
import com.jb.launcher.extra.gotheme.util.resource.ThemeResourceUtil;

/**
 * 读取主题包资源
 */
public final class ResourceUtils {

    /**
     * 主题包的上下文
     * @return null when the package is not installed
     */
    public static Context getPackageContext(Context context, String packageName) {
        return DeviceInfo.createContextFor(context, packageName);
    }

    /**
     * 主题包中指定名称的图片
     * @param packageContext  主题包的上下文
     */
    public static Drawable getDrawable(Context packageContext, String name, String defType, String packageName) {
        // A name missing from the package gives identifier 0, and loading it then throws
        // Resources.NotFoundException.
        return ThemeResourceUtil.getDrawable(packageContext.getResources(), name, defType, packageName);
    }
}
