/*
 * Base of the theme facade. It owns the lists of local and network themes, lazily builds the
 * network themes view, and starts the theme detail screen or the launcher for a chosen theme.
 * Loading is delegated to ImageLoader together with this object's ThemeMessageHandler, which later
 * replaces localThemes or netThemes and informs the listener or the view. PackageChangeReceiver
 * keeps both lists in step with installs and removals. The constructor registers that receiver, so
 * each instance must be paired with onDestroy to unregister it.
 */
package com.jb.theme.facade.achieve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.app.util.common.ThemeFileStore;
import com.jb.launcher.BroadcastActions;
import com.jb.launcher.extra.gotheme.activity.ThemeDetailActivity;
import com.jb.launcher.extra.gotheme.cache.ThemeCache;
import com.jb.launcher.extra.gotheme.util.ImageLoader;
import com.jb.theme.facade.GoThemesChangedListener;
import com.jb.theme.facade.LocalThemeBean;
import com.jb.theme.facade.NetContentLayout;

import java.util.ArrayList;

/**
 * 可用于获取GO桌面主题的门面抽象类
 */
public abstract class AbstractGoThemeFacade {

    /**
     * 监听器
     */
    GoThemesChangedListener listener;

    /**
     * Used for resource lookup, receiver registration and starting activities; gotoThemeDetailView
     * requires it to be an Activity.
     */
    Context context;

    /**
     * 封装当前设备上所有"go主题"集合
     */
    ArrayList localThemes = new ArrayList();

    /**
     * 封装"go主题网络"集合
     */
    ArrayList netThemes = new ArrayList();

    /**
     * Null until getHotThemesView first inflates it, and null again after destroyHotThemesView.
     * The handler and the receiver both check for null before pushing data into it.
     */
    NetContentLayout contentLayout;

    BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

    /**
     * Created during construction, so its messages run on the Looper of the thread that builds the
     * facade.
     */
    Handler handler = new ThemeMessageHandler(this);

    /**
     * 构造函数
     * @param context  上下文
     * @param listener 监听器
     */
    public AbstractGoThemeFacade(final Context context, GoThemesChangedListener listener) {
        this.context = context;
        this.listener = listener;
        // Clears the shared cached theme data before this instance starts any loading.
        ThemeCache.clearAll();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.themeCloseAction);
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package install and removal broadcasts carry a package: data URI, so without this scheme
        // the filter would not match them.
        filter.addDataScheme("package");
        this.context.registerReceiver(this.packageReceiver, filter);
    }

    /**
     * 销毁"go主题网络"视图
     */
    public void destroyHotThemesView() {
        contentLayout = null;
    }
    /**
     * 获取当前使用的go主题包名
     * @return
     */
    public String getCurrGOThemePkgName() {
        String s =  ThemeFileStore.readCurrentTheme();
        // A null or empty stored value falls back to a fixed default package name.
        return (s == null || s.equals("")) ? "com.gau.go.launcherex.os" : s;
    }

    /**
     * 获取"go主题网络"视图
     * @return
     */
    public View getHotThemesView() {
        if (contentLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentLayout = (NetContentLayout) inflater.inflate(context.getResources().getIdentifier("go_net_content", "layout", context.getPackageName()), null);
            // Loading starts only when the view is first created: cached themes if ImageLoader
            // reports some, otherwise a refresh. Results come back later through the handler.
            if (ImageLoader.hasCachedThemes(context)) {
                ImageLoader.loadCachedThemes(context, handler);
            } else {
                ImageLoader.refreshThemes(context, handler);
            }
        }
        return contentLayout;
    }
    /**
     * 获取本地go主题信息
     * @return
     */
    public ArrayList getLocalThemes() {
        // Triggers a load only while the list is empty and returns at once, so the returned list
        // may still be empty. When loading finishes, the handler swaps in a different list object,
        // so callers should take updates from onGoLocalThemesChanged rather than keep this
        // reference.
        if (localThemes.size() <= 0) {
            ImageLoader.loadLocalThemes(context, handler);
        }
        return localThemes;
    }
    /**
     * 启动"go主题详情"视图
     * @param bean  参数值
     */
    public void gotoThemeDetailView(LocalThemeBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", bean.mPackageName);
        bundle.putString("name", bean.mName);
        bundle.putString("themeInfo", bean.mThemeInfo);
        bundle.putString("currentPkgName", getCurrGOThemePkgName());
        bundle.putString("themetype", bean.mThemeType);
        bundle.putStringArrayList("previewNameList", bean.previewNameList);
        bundle.putString("themetype", bean.mThemeType);

        Intent intent = new Intent();
        intent.putExtra("data", bundle);
        intent.setClass(context, ThemeDetailActivity.class);

        // The cast throws ClassCastException unless the facade was built with an Activity. The
        // detail screen's result returns to that activity under request code 1000.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, 1000);
    }


    /**
     * 退出
     */
    protected void onDestroy() {
        context.unregisterReceiver(packageReceiver);
    }

    /**
     * 启动GO桌面并且使用指定的go主题包名
     * @param bean  go主题详细信息
     */
    public void startGoLauncherAndApplyTheme(final LocalThemeBean bean) {
        if (bean != null) {
            // A null bean is ignored.
            ThemeDetailActivity.launchThemeLauncher(context, bean.mPackageName);
        }
    }

    /****************************************************************************************************************
     * 静态方法
     ****************************************************************************************************************/
    /**
     * 设置当前使用的go主题包名
     * @param context            上下文
     * @param currThemePkgName   当前使用的go主题包名
     */
    public static void setCurrThemePackageName(final Context context, final String currThemePkgName) {
        // Stores the value through ThemeFileStore, the same store that getCurrGOThemePkgName reads
        // from.
        ThemeFileStore.writeCurrentTheme(currThemePkgName);
    }

}
