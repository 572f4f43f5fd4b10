/*
 * Loads one theme's preview drawable off the UI thread for LocalThemeAdapter. doInBackground
 * resolves the image through the bean. onPostExecute then runs on the UI thread, stores the image
 * in the adapter's soft cache and sets it on the target ImageView.
 */
package com.jb.theme.facade.achieve;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jb.theme.facade.LocalThemeBean;

/**
 * 异步加载Drawable类
 */
final class DrawableLoadTask extends AsyncTask {

    private ImageView imageView;

    private LocalThemeBean themeBean;

    final LocalThemeAdapter adapter;

    /**
     * 构造函数
     * @param adapter   本地主题Grid视图适配器
     * @param imgView   图片视图
     * @param bean      go主题信息封装对象
     */
    public DrawableLoadTask(LocalThemeAdapter adapter, ImageView imgView, LocalThemeBean bean) {
        super();
        this.adapter = adapter;
        imageView = imgView;
        themeBean = bean;
    }

    /**
     * 异步读取Drawable对象
     * @param params  参数值
     * @return
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        return themeBean.getDrawable(adapter.context);
    }

    /**
     * 更新图片资源
     * @param result  图片资源对象
     */
    @Override
    protected final void onPostExecute(Object result) {
        Drawable drawable = (Drawable) result;
        super.onPostExecute(drawable);
        // A null result is cached too, inside a SoftReference, so getView treats it as a miss and
        // starts a new task.
        adapter.cacheDrawable(themeBean, drawable);
        imageView.setImageDrawable(drawable);
    }
}
