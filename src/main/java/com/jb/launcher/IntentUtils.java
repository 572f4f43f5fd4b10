package com.jb.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 意图工具: opens the market and the browser, tells whether a package is installed.
 */
public final class IntentUtils {

    /**
     * 打开电子市场
     * @param context  上下文
     * @param uri      market:// 地址
     * @return false when no app could open it
     */
    public static boolean gotoMarket(Context context, String uri) {
        return view(context, uri);
    }

    /**
     * 打开浏览器
     * @param context  上下文
     * @param url      网页地址
     * @return false when no app could open it
     */
    public static boolean gotoBrowser(Context context, String url) {
        return view(context, url);
    }

    private static boolean view(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 应用是否已安装
     * @param context      上下文
     * @param packageName  包名
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
