/*
 * Concrete facade that the rest of the app constructs. It passes every instance call straight to
 * AbstractGoThemeFacade, and on destroy it also drops the cached hot-themes view after the base
 * class unregisters its package receiver. Its two static helpers keep one boolean flag in the
 * private "gothemes" preferences file. NetContentLayout sets that flag to true after it opens the
 * theme store, and isNeedKillGo reads it back for callers.
 */
package com.jb.theme.facade;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jb.theme.facade.achieve.AbstractGoThemeFacade;

import java.util.ArrayList;

/**
 * go主题facade类
 */
public class GoThemeFacade extends AbstractGoThemeFacade {
    /**
     * 构造函数
     * @param context   上下文
     * @param listener  go主题更新监听器
     */
    public GoThemeFacade(Context context, GoThemesChangedListener listener) {
        super(context, listener);
    }

    /**
     * 销毁"go主题网络"视图
     */
    @Override
    public void destroyHotThemesView() {
        super.destroyHotThemesView();
    }

    /**
     * 获取当前使用的go主题包名
     * @return
     */
    @Override
    public String getCurrGOThemePkgName() {
        return super.getCurrGOThemePkgName();
    }

    /**
     * 获取"go主题网络"视图
     * @return
     */
    @Override
    public View getHotThemesView() {
        return super.getHotThemesView();
    }

    /**
     * 获取本地go主题信息
     * @return
     */
    @Override
    public ArrayList getLocalThemes() {
        return super.getLocalThemes();
    }

    /**
     * 启动"go主题详情"视图
     * @param bean  参数值
     */
    @Override
    public void gotoThemeDetailView(LocalThemeBean bean) {
        super.gotoThemeDetailView(bean);
    }

    /**
     * 退出
     */
    @Override
    public void onDestroy() {
        // The base call unregisters the package receiver; clearing the view afterwards means a
        // later getHotThemesView would inflate a fresh view and load it again.
        super.onDestroy();
        destroyHotThemesView();
    }

    /**
     * 启动GO桌面并且使用指定的go主题包名
     * @param bean  go主题详细信息
     */
    @Override
    public void startGoLauncherAndApplyTheme(LocalThemeBean bean) {
        super.startGoLauncherAndApplyTheme(bean);
    }

    /****************************************************************************************************************
     * 静态方法
     ****************************************************************************************************************/

    public static boolean isNeedKillGo(Context context){
        // Reads the flag, and defaults to false when the key was never written, when context is
        // null, or when the preference lookup throws.
        boolean ret = false;
        if(context != null){
            try{
                SharedPreferences sharedPreferences = context.getSharedPreferences("gothemes",Context.MODE_PRIVATE);
                ret = sharedPreferences.getBoolean("isneedkillgo",false);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }
    public static void saveIsNeedKillGO(Context context,boolean isNeedKill){
        try{
            if(context != null){
                SharedPreferences sharedPreferences = context.getSharedPreferences("gothemes",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isneedkillgo",isNeedKill);
                // commit writes synchronously, so a read right after this call already sees the
                // new value; its boolean success result is ignored.
                editor.commit();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
