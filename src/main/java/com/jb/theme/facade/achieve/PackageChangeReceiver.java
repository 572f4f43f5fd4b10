/*
 * Receiver registered by AbstractGoThemeFacade that reacts only to packages whose name contains
 * ImageLoader.themePackagePrefix. On install it drops the matching entry from the network theme
 * list, refreshes the visible network view and reloads local themes. On removal it clears the
 * cached theme data and reloads both network and local themes through the owner's handler. Other
 * packages and actions change nothing.
 */
package com.jb.theme.facade.achieve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jb.launcher.extra.gotheme.bean.ThemeInfo;
import com.jb.launcher.extra.gotheme.cache.ThemeCache;
import com.jb.launcher.extra.gotheme.util.ImageLoader;

import java.util.ArrayList;

/**
 * 系统应用包数量变化事件监听器
 */
final class PackageChangeReceiver extends BroadcastReceiver {


    final AbstractGoThemeFacade owner;

    /**
     * 构造函数
     * @param owner  监听器持有者
     */
    PackageChangeReceiver(AbstractGoThemeFacade owner) {
        super();
        this.owner = owner;
    }

    /**
     * 应用包变化时触发此方法
     * @param context  上下文
     * @param intent   事件
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        String packageName = null;
        // 程序安装时，从网络主题中移除已安装的主题，并重新加载本地主题
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            packageName = intent.getData().getSchemeSpecificPart();
            if (packageName != null && packageName.contains(ImageLoader.themePackagePrefix)) {
                ThemeInfo removeItem = null;
                for (ThemeInfo info : (ArrayList<ThemeInfo>) owner.netThemes) {
                    // Network entries are matched by comparing their url field with the package
                    // name, and only the first match is removed.
                    if (info.url.equals(packageName)) {
                        removeItem = info;
                        break;
                    }
                }
                if (removeItem != null) {
                    owner.netThemes.remove(removeItem);
                    if (owner.contentLayout != null) {
                        owner.contentLayout.setData(owner.netThemes);
                    }
                }
                // Gives the local reload a new, empty cache list before it starts.
                ThemeCache.loadedItems = new ArrayList();
                ImageLoader.loadLocalThemes(context, owner.handler);
            }

        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            packageName = intent.getData().getSchemeSpecificPart();
            if (packageName != null && packageName.contains(ImageLoader.themePackagePrefix)) {

                // Both cache lists are replaced before reloading, so earlier cached data is not
                // reused.
                ThemeCache.themeItems = new ArrayList();
                ThemeCache.loadedItems = new ArrayList();
                ImageLoader.refreshThemes(owner.context, owner.handler);
                ImageLoader.loadLocalThemes(owner.context, owner.handler);
            }
        }
    }
}
